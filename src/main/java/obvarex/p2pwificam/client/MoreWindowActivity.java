/*
 * A screen that plays up to four cameras at once and lists every shared camera beside them.
 * onCreate binds the list, registers this activity as AV listener on every camera in
 * IpcamClientActivity.ms_ipcarrCamObjs and connects them all. Tapping a listed camera whose status
 * is 11 toggles it into or out of the lowest free pane; tapping any other camera only calls
 * connectDev. Camera callbacks are posted to MsgHandler, which hides a pane's overlay when frames
 * arrive and refreshes the list on connection-status messages. Home, screen-off, back and a
 * double-tap into single view stop all pane video, and onStart restarts the panes still assigned.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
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

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.adapter.CameraMoreAdapter;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pipcam.utils.ScreenObserver;
import obvarex.p2pwificam.listview.XListViewMore;

public class MoreWindowActivity extends BaseActivity implements XListViewMore.IXListViewListener, IAVListener{
	private static final String TAG = "info";
	private static final int MsgHandler_WHAT_VIDEO_ARRIVE = 4;
	/**
	 * Sizes all five parallel pane arrays; initObject hard-codes four view ids per kind, so
	 * changing this needs matching layout ids.
	 */
	private static final int MAX_NUM_TOUCHED_VIEW = 4;
	/**
	 * Set to true when a double-tap opens the single-camera screen; nothing in this class reads
	 * it.
	 */
	public static boolean isTurnTouchedView = false;
	private HomeWatcher mHomeWatcher = null;
	private ScreenObserver mScreenObserver = null;

	private ImageButton more_window_back = null;
	private  XListViewMore cameraListView = null;
	private  CameraMoreAdapter moreAdapter = null;
	public int m_nWidth = -1;// 屏幕宽度
	private Button btn_come_back = null;
	private boolean isCome = true;// 点击出现
	private LinearLayout more_window_line1;
	/**
	 * Shared by all four pane listeners, so a tap on pane 0 followed within 1200 ms by a tap on
	 * pane 2 counts as a double-tap on pane 2.
	 */
	private long firstClick = 0;// 上次点击的时间
	/**
	 * A null entry marks a free pane; index i here matches index i in the view, progress bar, text
	 * and layout arrays.
	 */
	public CamObj[] m_arrCamObjInTouchedView = new CamObj[MAX_NUM_TOUCHED_VIEW];
	public TouchedView[] m_arrTouchedView = new TouchedView[MAX_NUM_TOUCHED_VIEW];
	private TextView[] m_objTextView = new TextView[MAX_NUM_TOUCHED_VIEW];
	public ProgressBar[] m_objProgressBar = new ProgressBar[MAX_NUM_TOUCHED_VIEW];
	public LinearLayout[] m_objLLayout = new LinearLayout[MAX_NUM_TOUCHED_VIEW];
	
	/**
	 * Uses findViewById, so it must run after setContentView; the listener registration at its end
	 * is undone by unregAVListener in onDestroy.
	 */
	public void initObject(){
		int[] viewid = new int[MAX_NUM_TOUCHED_VIEW];
		int[] bar_id = new int[MAX_NUM_TOUCHED_VIEW];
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
		
		for(int i = 0; i< MAX_NUM_TOUCHED_VIEW; i++){
			m_arrTouchedView[i] = (TouchedView)findViewById(viewid[i]);
			// Each pane gets its own listener instance, but the pane index is taken from the
			// clicked view's id, not from the instance.
			m_arrTouchedView[i].setOnClickListener(new OnFoucsViewListener());
			
			m_arrCamObjInTouchedView[i] = null;
			
			m_objProgressBar[i] = (ProgressBar)findViewById(bar_id[i]);
			m_objLLayout[i] = (LinearLayout)findViewById(ll_id[i]);
			m_objTextView[i] = (TextView)findViewById(img_txt_id[i]);
		}
		
		for (CamObj obj : IpcamClientActivity.ms_ipcarrCamObjs){
			obj.regAVListener(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features are set before setContentView, which Android requires for
		// requestWindowFeature.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_window);
		System.out.println("screen is onCreate");
		btn_come_back = (Button) findViewById(R.id.btn_come_back);
		more_window_line1 = (LinearLayout) findViewById(R.id.more_window_line1);
		more_window_back = (ImageButton) findViewById(R.id.more_window_back);
		more_window_back.setBackgroundColor(Color.TRANSPARENT);// 背景色透明
		more_window_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Stops every pane, then blocks the UI thread for 200 ms before finishing.
					closeAllDevice();
					Thread.sleep(200);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		cameraListView = (XListViewMore) findViewById(R.id.listviewCamera1);
		moreAdapter = new CameraMoreAdapter(this,this);
		cameraListView.setAdapter(moreAdapter);
		cameraListView.setXListViewListener(this);
		moreAdapter.notifyDataSetChanged();
		
		// Listener registration in initObject comes before connectAll issues any connectDev call.
		initObject();
		connectAll();
		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Row positions are one ahead of adapter items, so tapping row 3 reads item 2; a
				// tap on row 0 would ask for item -1.
				int position = arg2 - 1;
				CamObj camObj = moreAdapter.getOnItem(position);
				
				n_videoCodeID = camObj.getm_nCurVideoCodecID();
				n_audioCodeID = camObj.getm_nCurAudioCodecID();
				// Resolution comes from the camera's current AV parameters only when its status is
				// 11; otherwise 1 is used.
				if(camObj.getStatus() == 11){
					n_eVideoReso = camObj.getAVcharmeter()[0];
				}else{
					// Set Reso as low as possible for a camera.
					n_eVideoReso = 1;
				}
				System.out.println("obj did" + camObj.getDid() + "n_eVideoReso"
						+ n_eVideoReso);
				nchannel = 0;
				int n_status = camObj.getStatus();
				// First pass makes a tap a toggle: if this camera, matched by DBId, already fills
				// a pane, its video stops, the pane is freed and no new pane is taken.
				if (n_status == 11) {
						int index = 0;
						for(index = 0; index<MAX_NUM_TOUCHED_VIEW; index++){
							if( m_arrCamObjInTouchedView[index]!=null && (m_arrCamObjInTouchedView[index].getDBId() == camObj.getDBId()) ){
								m_arrCamObjInTouchedView[index].stopVideo(nchannel);
								imgStopPlay(index);
								m_arrCamObjInTouchedView[index] = null;
								return;
							}
						}
						
						// Picks the lowest free slot; with panes 0 and 1 busy, index stops at 2.
						// Reaching MAX_NUM_TOUCHED_VIEW means all four are busy, so only a toast
						// is shown.
						for(index=0; index<MAX_NUM_TOUCHED_VIEW; index++){
							if( m_arrCamObjInTouchedView[index] == null)
								break;
						}
						if(index >= MAX_NUM_TOUCHED_VIEW){
							showToast(R.string.no_places_player);
							return;
						}else{
							m_arrCamObjInTouchedView[index] = camObj;
							m_arrCamObjInTouchedView[index].startVideo(n_videoCodeID, n_eVideoReso, nchannel);
							imgStartPlay(index);
						}
				}else{
					// No pane is assigned here; the camera must be tapped again once its status is
					// 11.
					camObj.connectDev();
				}
			}
		});
		
		// Width read once here is what the slide animations in onClick use.
		m_nWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        // Home键监听
        mHomeWatcher = new HomeWatcher(this);
        // Stops video but keeps cameras in their slots, so onStart can restart them when the
        // activity returns.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
            	Log.e(TAG, "onHomePressed");
            	System.out.println("screen is onHomePressed");
            	for(int index = 0; index < MAX_NUM_TOUCHED_VIEW; index++){
        			if(m_arrCamObjInTouchedView[index]!=null){
        				m_arrCamObjInTouchedView[index].stopVideo(nchannel);
        				imgStopPlay(index);
        			}
        		}
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();

		// 开启屏幕监听，锁屏
		mScreenObserver = new ScreenObserver(this);
		// Screen-off stops all pane video through closeAllDevice, keeping the slot assignments.
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			
			@Override
			public void onScreenOn() {
				System.out.println("screen is on");
			}
			
			@Override
			public void onScreenOff() {
				System.out.println("screen is off");
				closeAllDevice();
			}
		});
	}

	/**
	 * Returns the index only if it is in 0..3, the slot holds a camera and that camera's status is
	 * 11; otherwise -1. For example 5, an empty slot, or a camera with status 0 all give -1.
	 */
	private int getPosition(int nWindowIndex){
		if( (nWindowIndex<0) || (nWindowIndex>=MAX_NUM_TOUCHED_VIEW) ){
			nWindowIndex = -1;
		}else{
			if(m_arrCamObjInTouchedView[nWindowIndex]==null){
				nWindowIndex = -1;
			}else if(m_arrCamObjInTouchedView[nWindowIndex].getStatus() != 11){
				nWindowIndex = -1;
			}
		}
		
		return nWindowIndex;
	}

	/**
	 * Stops each occupied pane's video and resets its views but leaves the slot entry, which is
	 * what lets onStart resume it.
	 */
	private void closeAllDevice(){
		for(int index = 0; index < MAX_NUM_TOUCHED_VIEW; index++){
			if(m_arrCamObjInTouchedView[index]!=null){
				m_arrCamObjInTouchedView[index].stopVideo(nchannel);
				imgStopPlay(index);
			}
		}
	}

	/**
	 * Shows the progress bar and overlay, then attaches the camera and its name; MsgHandler hides
	 * both once a frame for that camera arrives.
	 */
	public void imgStartPlay(int imgPosition) {
		m_objProgressBar[imgPosition].setVisibility(View.VISIBLE);
		m_objLLayout[imgPosition].setVisibility(View.VISIBLE);
		if (m_arrCamObjInTouchedView[imgPosition] != null) {
			m_arrTouchedView[imgPosition].attachCamera(m_arrCamObjInTouchedView[imgPosition]);
			m_objTextView[imgPosition].setText(m_arrCamObjInTouchedView[imgPosition].getName());
			if(moreAdapter!=null)
				moreAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Detaches the pane's camera and shows the overlay again without the progress bar; the slot
	 * entry is left to the caller.
	 */
	public void imgStopPlay(int imgPosition){
		m_objProgressBar[imgPosition].setVisibility(View.GONE);
		m_arrTouchedView[imgPosition].deattachCamera();
		if(moreAdapter!=null)
			moreAdapter.notifyDataSetChanged();
		m_objLLayout[imgPosition].setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	protected void onDestroy() {
		System.out.println("screen is onDestory");
		if (mHomeWatcher != null) {
			mHomeWatcher.stopWatch();
			mHomeWatcher = null;
		}
		
		if (mScreenObserver != null) {
			mScreenObserver.stopScreenStateUpdate();
		    mScreenObserver = null;
		}
		
		// Stops panes before unregistering from every shared camera, matching the registration
		// done in initObject.
		for(int index = 0; index < MAX_NUM_TOUCHED_VIEW; index++){
			if(m_arrCamObjInTouchedView[index]!=null){
				m_arrCamObjInTouchedView[index].stopVideo(nchannel);
				imgStopPlay(index);
			}
		}
		System.out.println("juju1 MoreWindowActivity onDestroy");
		for (CamObj obj : IpcamClientActivity.ms_ipcarrCamObjs){
			obj.unregAVListener(this);
		}

		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		System.out.println("screen is onStart");
		// Restarts every occupied pane with that camera's current codec but the activity-wide
		// n_eVideoReso, i.e. the resolution from the last list tap. On the first start all slots
		// are null, so nothing runs.
		for (int index = 0; index < MAX_NUM_TOUCHED_VIEW; index++) {
			if (m_arrCamObjInTouchedView[index] != null) {
				m_arrCamObjInTouchedView[index].startVideo(m_arrCamObjInTouchedView[index].getm_nCurVideoCodecID(), n_eVideoReso, nchannel);
				imgStartPlay(index);
			}
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("screen is onStop");
		super.onStop();
	}
	
	/**
	 * isCome tracks whether more_window_line1 is shown. With a width of 1080 it slides 0 to 360
	 * and hides, or slides 1080 to 720 and shows; integer division happens before the multiply.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_come_back:
			if (isCome) {
				btn_come_back.setBackgroundColor(Color.TRANSPARENT);
				btn_come_back.setBackgroundResource(R.drawable.back);
				// 移动动画
				TranslateAnimation ta = new TranslateAnimation(0, m_nWidth / 3
						* 1, 0, 0);
				ta.setDuration(100);
				ta.setRepeatCount(0);
				more_window_line1.startAnimation(ta);
				more_window_line1.setVisibility(View.GONE);
				isCome = false;
			} else {
				btn_come_back.setBackgroundColor(Color.TRANSPARENT);
				btn_come_back.setBackgroundResource(R.drawable.come);
				// 移动动画
				TranslateAnimation ta= new TranslateAnimation(m_nWidth,m_nWidth / 3 * 2, 0, 0);
				ta.setDuration(50);
				ta.setRepeatCount(0);
				more_window_line1.startAnimation(ta);
				more_window_line1.setVisibility(View.VISIBLE);
				isCome=true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Walks adapter items rather than the shared camera array; GetDataTask calls it from its
	 * background thread.
	 */
	protected void disconnectAll(){     
	       int count = moreAdapter.getCount();  
	        
	       for (int i=0;i<count;i++){  
	    	   CamObj bean = moreAdapter.getOnItem(i);
	    	   bean.disconnectDev();
		   }
	 	}  
	protected void connectAll(){
		for (CamObj obj : IpcamClientActivity.ms_ipcarrCamObjs){
			// Staggers connects by 10 to 109 ms taken from the clock; a time ending in 37 ms gives
			// a 47 ms sleep. This runs on the UI thread from onCreate, so each camera adds up to
			// 109 ms.
			long nMS = System.currentTimeMillis()%100;
			long nSleepMS = 10 + nMS;
			try{
			Thread.sleep(nSleepMS);
			}
			catch(Exception e){
				
			}
			obj.connectDev();
			System.out.println("connectAll] obj.toString()="+obj.toString());
		}
	}
	
	// 刷新设备状态
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// CamObj.IS_RUN is a static flag, so CallbackService is started at most once while the
			// flag stays true.
			if(!CamObj.IS_RUN){
			    Intent intent = new Intent();     
			    intent.setClass(MoreWindowActivity.this, CallbackService.class);     
			    startService(intent);
				CamObj.IS_RUN = true; 
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Disconnects everything, waits one second, then reconnects each item 500 ms apart;
			// four cameras take at least three seconds.
			disconnectAll();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
		       int count = moreAdapter.getCount();  
		        
		       for (int i=0;i<count;i++){  
		    	   final CamObj bean = moreAdapter.getOnItem(i);
		    	   try{
		    	   Thread.sleep(500);
		    	   }
		    	   catch(Exception e){
		    		   
		    	   }
		    	   bean.connectDev();
				// A status of 0 just after connectDev is rewritten to 7 in the adapter for that
				// DID on the UI thread; the list is redrawn only when UpdataCameraStatus returns
				// true.
				if(bean.getStatus() == 0){
					MoreWindowActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(moreAdapter.UpdataCameraStatus(bean.getDid(), 7)){
								moreAdapter.notifyDataSetChanged();
							}
						}
					});

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Ends the pull-to-refresh and load-more indicators that onRefresh started.
			onLoad();
			moreAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	private void onLoad() {
		cameraListView.stopRefresh();
		cameraListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		new GetDataTask().execute();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After stopping panes and finishing, the key event still goes to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				closeAllDevice();
				Thread.sleep(200);
				finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 双击播放中的窗口进入单画面
	private class OnFoucsViewListener implements View.OnClickListener{
		/**
		 * nfocus keeps its previous value, starting at 0, if the clicked view's id matches none of
		 * the four cases.
		 */
		int nClickPosition = 0;
		int nfocus = 0;
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imageView1:
					nfocus = 0;
					break;
				case R.id.imageView2:
					nfocus = 1;
					break;
				case R.id.imageView3:
					nfocus = 2;
					break;
				case R.id.imageView4:
					nfocus = 3;
					break;
				default:
					break;
			}
			long nowtm= System.currentTimeMillis();
			// A tap more than 1200 ms after firstClick only records the time. A closer tap acts
			// but leaves firstClick unchanged, so taps at 0, 900 and 1100 ms act on both later
			// taps.
			if(nowtm-firstClick>1200){
				firstClick = System.currentTimeMillis();	
			}else{
				nClickPosition = getPosition(nfocus);
				
				if(nClickPosition!=-1){
					// Panes are stopped before launching, but their slots stay filled so onStart
					// restarts them when this screen returns.
					int nCurIndex = IpcamClientActivity.getDBidBy(m_arrCamObjInTouchedView[nClickPosition]);
					System.out.println("juju1 MoreWindowActivity m_nClickPosition---"+nClickPosition + ",nCurIndex=" + nCurIndex);
					closeAllDevice();
					Intent intent = new Intent(MoreWindowActivity.this, TouchedViewActivity.class);
					intent.putExtra("camobj_index", nCurIndex);
					intent.putExtra("turn_nfoucs_type", "camera_more_window");
					startActivity(intent);
					isTurnTouchedView = true;
				}else{
					showToast(R.string.must_play);
				}
			}
		}
	}

	@Override
	public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {
		// Only the camera object is passed on; the frame size is dropped. The message is handled
		// on MsgHandler's thread.
		Message msg = MsgHandler.obtainMessage();
		msg.what = MsgHandler_WHAT_VIDEO_ARRIVE;
		msg.obj = obj;
		MsgHandler.sendMessage(msg);
	}

	@Override
	public void updateBmpFrame(Object obj,byte[] rawVideoData, Bitmap bmp) {
		
	}

	@Override
	public void updateFrameTimestamp(Object obj,long nElapsedSec, long nTimestamp, int nRawDataSize) {
		
	}

	/**
	 * Created with the no-argument Handler constructor during activity construction, so messages
	 * run on the main thread's looper, where pane views may be changed.
	 */
	public Handler MsgHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case MsgHandler_WHAT_VIDEO_ARRIVE:
				CamObj objTmp = (CamObj)msg.obj;
				
				if( objTmp==null ) break;
				
				for(int index = 0; index < MAX_NUM_TOUCHED_VIEW; index++){
					CamObj obj = m_arrCamObjInTouchedView[index];
					if(obj==null) continue;
				
					// Matches by DBId, so every pane showing the same camera loses its overlay.
					if(objTmp.getDBId() == obj.getDBId()){
						m_objProgressBar[index].setVisibility(View.GONE);// Hide progress bar when any video
																							// come.
						m_objLLayout[index].setVisibility(View.GONE);
					}
				}
				
				break;
			// Connection-status messages use the SDK constant directly as their what value,
			// alongside MsgHandler_WHAT_VIDEO_ARRIVE.
			case SEP2P_AppSDK.SEP2P_MSG_CONNECT_STATUS:
				System.out.println("juju MoreWindowActivity msgparam");
				moreAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Codec, audio codec and resolution from the last list tap are kept activity-wide and reused
	 * by onStart. nchannel is only ever 0 in this class.
	 */
	public int n_videoCodeID = 1;
	public int n_audioCodeID;
	public int nchannel = 0;
	public int n_eVideoReso = 1;
	@Override
	public void updateMsg(Object obj,int nMsgType, byte[] pMsg, int nMsgSize, int pUserData) {
		
		// Only the connection status message is forwarded; the handler refreshes the camera list.
		if( nMsgType == SEP2P_AppSDK.SEP2P_MSG_CONNECT_STATUS ){
			Message msg = MsgHandler.obtainMessage();
			msg.what = nMsgType;
			msg.obj = obj;
			MsgHandler.sendMessage(msg);
		}
	}

}
