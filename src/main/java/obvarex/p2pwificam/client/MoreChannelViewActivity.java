/*
 * Shows up to four video panes for the channels of one camera next to a channel list. It starts
 * every non-null channel whenever the activity starts, and stops them on back, home, screen-off
 * and destroy. The camera comes from the "camobj_index" extra, looked up in
 * IpcamClientActivity.ms_arrCamObjs, so getDataFromOther must run before initObject, which
 * dereferences camObj. Tapping a list row toggles that channel between playing and stopped,
 * tracked in isOpenOrClose. Tapping a pane twice within 2.2 seconds stops everything and opens
 * TouchedViewActivity focused on that pane. Connection-status callbacks from the SDK are posted to
 * MsgHandler, which refreshes the list adapter.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.adapter.CameraMoreChannelAdapter;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pipcam.utils.ScreenObserver;
import obvarex.p2pwificam.listview.XListViewMore;

public class MoreChannelViewActivity extends BaseActivity  implements IAVListener {
	private static final String TAG = "info";
	private ImageButton more_window_back = null; //返回返回按钮
	private XListViewMore cameraListView = null; //左侧显示通道列表
	private CameraMoreChannelAdapter morechannelAdapter = null; //配置列表对应的adapter
	public int m_nWidth =-1;
	private Button btn_come_back = null; //弹出的差别的显示按键
	private boolean isCome = true;// 是否显示标志
	//记录第一次按键时间
	private long firstClick = 0;
	//4个播放view等
	public TouchedView[] m_arrTouchedView = new TouchedView[MAX_NUM_TOUCHED_VIEW];
	private TextView[] m_objTextView= new TextView[MAX_NUM_TOUCHED_VIEW];
	public ProgressBar[] m_objProgressBar = new ProgressBar[MAX_NUM_TOUCHED_VIEW]; //显示connect进度条
	public LinearLayout[] m_objLLayout = new LinearLayout[MAX_NUM_TOUCHED_VIEW]; 
	private LinearLayout more_window_line1;
	public boolean isTurnTouchedView = false;//是否已跳转到TouchedViewActivity
	public CamObj camObj = null; //设备对象
	/**
	 * One play flag per pane, indexed by channel number. It is set and cleared by imgStartPlay,
	 * imgStopPlay and the list toggle.
	 */
	public boolean[] isOpenOrClose = new boolean[MAX_NUM_TOUCHED_VIEW];
	/**
	 * This is a compile-time constant, so the array fields above can use it even though it is
	 * declared after them. The four id arrays in initObject must hold this many entries.
	 */
	private static final int MAX_NUM_TOUCHED_VIEW = 4;
	/**
	 * m_curIndex is -1 when the extra is missing. The codec and resolution values are read once in
	 * initObject and reused for every startVideo call.
	 */
	public int m_curIndex, n_videoCodeID, n_audioCodeID ,n_eVideoReso;
	private ScreenObserver mScreenObserver = null;
	/**
	 * Message code that updateFrameInfo posts to MsgHandler.
	 */
	private static final int MsgHandler_WHAT_VIDEO_ARRIVE = 4;
	/**
	 * The channel picked in the list, set to the row position minus one.
	 */
	public int m_nchannel;
	private HomeWatcher mHomeWatcher = null;  //home按键监听
	
	
	  //获取从其他activity里面传递的数据
		private void getDataFromOther() {
	        Intent intent = getIntent();
	        // A missing extra gives -1, and camObj then stays null.
	        m_curIndex = intent.getIntExtra("camobj_index", -1);
	        if (m_curIndex >= 0) {
	        	camObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
	        }
	    }
	
	//初始化数据等
	public void initObject(){
		// Registers for SDK callbacks; onDestroy unregisters.
		camObj.regAVListener(this);
		int[] viewid = new int[MAX_NUM_TOUCHED_VIEW];
		int[] bar_id  = new int[MAX_NUM_TOUCHED_VIEW];
		int[] ll_id = new int[MAX_NUM_TOUCHED_VIEW];
		int[] img_txt_id = new int[MAX_NUM_TOUCHED_VIEW];
		
		viewid[0] = R.id.imageView1;
		viewid[1] = R.id.imageView2;
		viewid[2] = R.id.imageView3;
		viewid[3] = R.id.imageView4;
		
		img_txt_id[0] = R.id.device_img_name1;
		img_txt_id[1] = R.id.device_img_name2;
		img_txt_id[2] = R.id.device_img_name3;
		img_txt_id[3] = R.id.device_img_name4;
		
		bar_id[0] = R.id.more_progressbar1;
		bar_id[1] = R.id.more_progressbar2;
		bar_id[2] = R.id.more_progressbar3;
		bar_id[3] = R.id.more_progressbar4;
		
		ll_id[0] = R.id.ll_device_bg1;
		ll_id[1] = R.id.ll_device_bg2;
		ll_id[2] = R.id.ll_device_bg3;
		ll_id[3] = R.id.ll_device_bg4;
    	
		// Gives each pane its own progress bar and background layout, and clears its play flag.
		for ( int i = 0; i < MAX_NUM_TOUCHED_VIEW; ++ i) {
			m_arrTouchedView[i] = (TouchedView)findViewById(viewid[i]);
			m_arrTouchedView[i].setOnClickListener(new OnFoucsViewListener());
			
			m_objProgressBar[i] = (ProgressBar)findViewById(bar_id[i]);	
			m_objLLayout[i] = (LinearLayout)findViewById(ll_id[i]);	
			m_objTextView[i] =(TextView) findViewById(img_txt_id[i]);
			
			
			m_arrTouchedView[i].m_objProgressBar = m_objProgressBar[i];
			m_arrTouchedView[i].m_objLLayout = m_objLLayout[i];
			isOpenOrClose[i] = false;
        }
		n_videoCodeID = camObj.getm_nCurVideoCodecID();
		n_audioCodeID = camObj.getm_nCurAudioCodecID();
		// Element 1 of getAVcharmeter() is passed as the resolution argument to startVideo.
		n_eVideoReso = camObj.getAVcharmeter()[1];
		//暂时只使用一个通道
		m_nchannel = 0;
	}
	
	//点击事件只响应未播放视频的通道，且设备须处于在线状态，否则返回-1
    private int getPosition(int nWindowIndex){

		 // Returns the pane index only when that channel is not yet playing and the camera status
		 // is 11. Example: pane 2 idle with status 11 returns 2; a playing pane or any other
		 // status returns -1.
		 if(nWindowIndex < 0 || nWindowIndex >= MAX_NUM_TOUCHED_VIEW )
			 nWindowIndex = -1;
		 else if( camObj.m_nvrChannelObj[nWindowIndex].isStartVideo())
			 nWindowIndex = -1;
		 else
		 {
			 System.out.println("isStartVideo"+camObj.m_nvrChannelObj[nWindowIndex].isStartVideo()+"status"+camObj.m_nvrChannelObj[nWindowIndex].getStatus());
			 if( camObj.getStatus() != 11 ){
					nWindowIndex = -1;			
			 }	
		 }
			return nWindowIndex;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Runs first so that camObj is set before initObject at the end of onCreate.
		getDataFromOther();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_channel);
		System.out.println("screen is onCreate");
		 btn_come_back = (Button)findViewById(R.id.btn_come_back);	
		 more_window_line1 = (LinearLayout)findViewById(R.id.more_window_line1); 
		 //1)返回返回按钮
		this.more_window_back = (ImageButton) findViewById(R.id.more_window_back);
		 //设置按钮的背景色
		 more_window_back.setBackgroundColor(Color.TRANSPARENT);
		 //设置返回按键的监听
		 more_window_back.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					//停止所有视频后关闭界面
					 try {
						closeAllDevice();
						// Blocks the UI thread for 200 ms between stopping the channels and
						// finishing.
						Thread.sleep(200);
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		 });	
		 //2)找到左侧显示通道的listview
		 cameraListView = (XListViewMore) this.findViewById(R.id.listviewCamera1);
		 //3)把数据传送到adapter
		 morechannelAdapter = new CameraMoreChannelAdapter(this, this);
		 //4)设置adapter
		 cameraListView.setAdapter(morechannelAdapter);	
		 //通知adapter刷新
		 morechannelAdapter.notifyDataSetChanged();
		 // Must follow setContentView, because findViewById needs the inflated layout.
		 initObject();
		 //4.1)设置listview点击监听
		 cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//1 相对于listview第一位置从0开始
					m_nchannel = position - 1;
					//2判断设备是否已经连接
					if (camObj.getStatus() != 11) {
							// While the camera is not connected, a tap only starts the connection,
							// so a second tap is needed to play.
							camObj.connectDev();//未连接则进行连接
					} else {
						//通过标志位isOpenOrClose看该通道是否已经播放视频
						if(isOpenOrClose[m_nchannel] == false){ //如果未播放则直接启动播放视频,并开始播放位图
							// Starts the stream first, then attaches the pane to the channel
							// object.
							camObj.m_nvrChannelObj[m_nchannel].startVideo(n_videoCodeID, n_eVideoReso, m_nchannel);
							imgStartPlay(m_nchannel);
							isOpenOrClose[m_nchannel] = true;
						} else {  //否则就停止播放视频
							camObj.m_nvrChannelObj[m_nchannel].stopVideo(m_nchannel);
							imgStopPlay(m_nchannel);
							isOpenOrClose[m_nchannel] = false;
						}
					}
				}
		 });
		 //获取屏幕宽度
		 m_nWidth = this.getWindow().getWindowManager().getDefaultDisplay()  
                 .getWidth();
		 //同时监听home键
	        mHomeWatcher = new HomeWatcher(this);
	        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
	            @Override
	            public void onHomePressed() {
	            	Log.e(TAG, "onHomePressed");
	            
			        System.out.println("screen is onHomePressed");
					// Stops and detaches each channel without finishing; onStart restarts them
					// when the activity becomes visible again.
					for ( int i = 0; i < MAX_NUM_TOUCHED_VIEW; ++ i) {
						//停止每个通道的视频
				        if( camObj.m_nvrChannelObj[i] != null ) {
				        	camObj.m_nvrChannelObj[i].stopVideo(i);
				        	imgStopPlay(i);
						}				   
					  }
	            }
				@Override
				public void onHomeLongPressed() {
					
				}


	        });
	        mHomeWatcher.startWatch();  //开始监听
	        //4.2)锁屏事件
	        mScreenObserver = new ScreenObserver(this);
	        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener(){
				@Override
				public void onScreenOn() {
					System.out.println("screen is on");
					}			
				@Override
				public void onScreenOff() {
					 System.out.println("screen is off");
				 	 // Turning the screen off stops all channels; turning it back on restarts
				 	 // nothing here.
				 	 closeAllDevice();}	 
	        });
	}
      
	
	//要求停止所有视频播放
    private  void closeAllDevice(){
		// Null channel slots are skipped, and imgStopPlay clears each play flag.
		for ( int i = 0; i < MAX_NUM_TOUCHED_VIEW; ++ i) {
			if( camObj.m_nvrChannelObj[i] != null ){
				camObj.m_nvrChannelObj[i].stopVideo(i);  
				imgStopPlay(i);
			}
		}	
    }
    //开始显示位图函数
	public void imgStartPlay(int imgPosition) {
		System.out.println("imgPosition"+imgPosition);
		System.out.println("1"+camObj.m_nvrChannelObj[imgPosition]);
		// transfer a channel of the device
		if(  camObj.m_nvrChannelObj[imgPosition] != null ) {
			m_arrTouchedView[imgPosition].attachCamera(camObj.m_nvrChannelObj[imgPosition]);  
			isOpenOrClose[imgPosition] = true;
			// Example: pane 0 is labeled with the channel string followed by "1".
			m_objTextView[imgPosition].setText(getResources().getString(R.string.channel) + (imgPosition+1)); //设置的textView
			if (morechannelAdapter != null)
				morechannelAdapter.notifyDataSetChanged();   //通知adapter更新listView
		}
	}

	//停止播放视频时要求停止显示位图
	public void imgStopPlay(int imgPosition) {  //停止播放位置
		// Detaches the pane even if the channel slot is null.
		m_arrTouchedView[imgPosition].deattachCamera();
		isOpenOrClose[imgPosition] = false;	
		if (morechannelAdapter != null)	
			morechannelAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		System.out.println("screen is onStop" );			
		super.onStop();
	}
 
	@Override
	protected void onStart() {
		//开始播放各通道视频并显示位图
		for ( int i = 0; i < MAX_NUM_TOUCHED_VIEW; ++ i) {
			// A null channel array stops the loop, with nothing started.
			if	(camObj.m_nvrChannelObj ==null){
				break;
			}
			if( camObj.m_nvrChannelObj[i] != null ){
				 // Restarts every non-null channel each time the activity becomes visible,
				 // including on return from TouchedViewActivity.
				 camObj.m_nvrChannelObj[i].startVideo(n_videoCodeID,n_eVideoReso, i);
				 imgStartPlay(i);
			} 
			
		}
		super.onStart();	
	}

	//要求停止所有视频播放并取消监听，回收资源
	@Override
	protected void onDestroy() {
		System.out.println("screen is onDestory" );
         if (mHomeWatcher !=null){
 			mHomeWatcher.stopWatch();
 			mHomeWatcher=null;
 		}
 		if (mScreenObserver !=null){
 			mScreenObserver.stopScreenStateUpdate();
 			mScreenObserver=null;
 		}
		//停止播放视频时要求停止显示位图
		for ( int i = 0; i < MAX_NUM_TOUCHED_VIEW; ++ i) {
			if	(camObj.m_nvrChannelObj ==null){
				return;
			}
			if( camObj.m_nvrChannelObj[i] != null ){
				camObj.m_nvrChannelObj[i].stopVideo(i);  
				imgStopPlay(i);
			}
		}	
			
		// Stops SDK callbacks reaching this activity once the channels are stopped.
		camObj.unregAVListener(this);
		System.out.println("juju1 MoreWindowActivity onDestroy" );
		System.gc();
		super.onDestroy();
	}
		
	public void onClick(View v) {
		switch (v.getId()) {
			//设置弹出钮的动画
			case R.id.btn_come_back:
				// The slide distances use integer division. With a width of 1080, hiding slides
				// 360 px, and showing slides from 1080 to 720.
				if (isCome) {
					btn_come_back.setBackgroundColor(Color.TRANSPARENT); 
					btn_come_back.setBackgroundResource(R.drawable.back);
					TranslateAnimation ta = new TranslateAnimation(0, m_nWidth
						/ 3 * 1, 0, 0);
					ta.setDuration(100);
					ta.setRepeatCount(0);
					more_window_line1.startAnimation(ta);
					more_window_line1.setVisibility(View.GONE);
					isCome = false;
				} else {
					btn_come_back.setBackgroundColor(Color.TRANSPARENT);
					btn_come_back.setBackgroundResource(R.drawable.come);
					
					TranslateAnimation ta = new TranslateAnimation(
							m_nWidth, m_nWidth/3*2, 0, 0);
					ta.setDuration(50);
					ta.setRepeatCount(0);
					more_window_line1.startAnimation(ta);
					more_window_line1.setVisibility(View.VISIBLE);
					isCome = true;

				}
				break;
		}					
	}
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Back stops all channels and finishes, then still passes the key to the default
				// handling.
				closeAllDevice();
				Thread.sleep(200);
				finish();
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bound to the thread that builds the activity. Only the connection status message does
	 * anything, refreshing the adapter. Every other value falls to default.
	 */
	public Handler MsgHandler = new Handler() { 
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
			case SEP2P_AppSDK.SEP2P_MSG_CONNECT_STATUS:          //播放视频状态
				System.out.println("juju MoreWindowActivity msgparam");
				morechannelAdapter.notifyDataSetChanged();		
				break;
			default:
				break;
			};


		}
	};

	

	@Override
	public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {
	    // Each frame report is posted with the code MsgHandler_WHAT_VIDEO_ARRIVE and the camera
	    // object.
	    Message msg = MsgHandler.obtainMessage(); 
        msg.what = MsgHandler_WHAT_VIDEO_ARRIVE;
		msg.obj = obj;
		MsgHandler.sendMessage(msg); 
	}

	@Override
	public void updateFrameTimestamp(Object obj, long nElapsedSec, long nTimestamp, int nRawDataSize) {

	}

	@Override
	public void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData) {
	  // Only the connection status message is forwarded to MsgHandler. Other types are dropped.
	  if( nMsgType == SEP2P_AppSDK.SEP2P_MSG_CONNECT_STATUS){
			Message msg = MsgHandler.obtainMessage(); 
	        // The SDK message type is reused as the handler code, so the switch in MsgHandler
	        // matches it.
	        msg.what = nMsgType;
			msg.obj = obj;
			MsgHandler.sendMessage(msg); 
	  }
	}

	@Override
	public void updateBmpFrame(Object camobj, byte[] imgBuf, Bitmap imgBmp) {

	}
	/**
	 * A new instance is created per pane; nfocus maps the clicked view id to pane index 0 to 3.
	 */
	private class OnFoucsViewListener implements View.OnClickListener
	{
		int nfocus = 0;
		@Override
		public void onClick(View v) {	
			//根据id判断点击的是哪一个view
			switch(v.getId()){
			case R.id.imageView1:
				nfocus = 0;
				break;
			case R.id.imageView3:
				nfocus =2;
				break;
			case R.id.imageView2:
				nfocus =1;
				break;
			case R.id.imageView4:
				nfocus = 3;
				break;
			}	 
			  //两次单击间隔小于2.2秒时才进行view的切换,否则只记录本次点击时间
		    long nowtm = System.currentTimeMillis();
		    // firstClick is shared by all panes and is not reset after a jump. Example: taps at 0
		    // ms and 1500 ms open the pane; a tap at 3000 ms after 0 ms only records the new time.
		    if (nowtm - firstClick > 2200)
		    		firstClick = System.currentTimeMillis();
			else{
			System.out.println("nClickPosition"+nfocus);
			//只有当前view未播放视频时才能触发
			if(getPosition(nfocus) != -1){
				//点击时停止所有的播放
				closeAllDevice();
				// Passes the camera index, the pane index and a source tag to the full-screen
				// view.
				Intent intent = new Intent(MoreChannelViewActivity.this, TouchedViewActivity.class);
				intent.putExtra("camobj_index", m_curIndex);
				intent.putExtra("nfocus", nfocus);
				intent.putExtra("turn_nfoucs_type", "camera_more_window");//标记来源为多窗口界面
				startActivity(intent);		
				isTurnTouchedView = true;
			}
			}
		}
	}	
}
