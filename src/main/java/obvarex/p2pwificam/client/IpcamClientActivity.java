/*
 * Shows the saved cameras as a list and keeps each camera's P2P connection and thumbnail up to
 * date. On create it reads every camera row from the database into the list adapter, registers
 * itself as AV listener on each CamObj, initialises the P2P API and connects them all. SDK
 * callbacks reach updateMsg, which passes snapshots and connection-status changes to MsgHandler so
 * the list refresh and reconnect decisions run on the activity's thread. Other screens report adds
 * and edits by broadcast to CameraInfoReceiver, which updates the adapters, the database and the
 * connections. The static ms_arrCamObjs, SELF and getDBidBy let other classes reach the same
 * camera objects by list index.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.adapter.CameraEditAdapter;
import obvarex.p2pipcam.adapter.CameraListAdapter;
import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;
import obvarex.p2pwificam.listview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 视频列表显示activity
 * */
public class IpcamClientActivity extends BaseActivity implements View.OnClickListener, IAVListener, AdapterView.OnItemClickListener,XListView.IXListViewListener{

	/**
	 * Message code for MsgHandler meaning a thumbnail changed and the list only needs redrawing.
	 */
	private final int SNAPSHOT       = 0xc8;
	private CameraInfoReceiver receiver = null;
	private CameraListAdapter listAdapter = null;
	private CameraEditAdapter editAdapter;
	private DataBaseHelper helper = null;
	public ImageButton main_more_btn;	
	/**
	 * Read by onItemClick to decide whether a row tap opens the camera form instead of acting on
	 * the camera.
	 */
	private boolean isEdited = false;
	private View addCameraListHeader;
	private XListView cameraListView = null;
	private Button btnSelectAll;
	private Button btnSelectReverse;
	private Button btnDelCamera;
	public LinearLayout delBottomLayout;
	/**
	 * Back-press state: 0 means no pending press, 1 means a first press was recorded at timeOne,
	 * in whole seconds.
	 */
	private int timeTag=0;
	private int timeOne=0;
	private int timeTwo=0;
	public ImageButton imageButtonRefresh=null;
	public ProgressBar progressBar=null;
	/**
	 * Created only when null in onCreate, so the camera objects outlive a recreated activity;
	 * getDBidBy and incoming intents address cameras by index into this list.
	 */
	public static ArrayList<CamObj> ms_arrCamObjs = null;
	/**
	 * Subset of ms_arrCamObjs whose device type is 0, rebuilt by searchChannel.
	 */
	public static ArrayList<CamObj> ms_ipcarrCamObjs = null;
	/**
	 * Set in onCreate; the receiver registers newly added cameras against it.
	 */
	public static IpcamClientActivity SELF = null;
      public static int DEVICE_TYPE = 0X4C;
     
      /**
       * Set in onDestroy so pending reconnect threads stop scheduling or polling after teardown.
       */
      private boolean isExit = false;
      
      public static int cameraStatus;
      public static String DevID;
      
      public static  void  changerCameraStatus(int status){
    	  
    	  cameraStatus = status;
      }
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// remove the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.ipcamclient);
       

		// Views must exist before listeners are attached and before the adapter is set on
		// cameraListView.
		findView();
		setControlListener();

		// activity list buffer
		if (ms_arrCamObjs == null)
			ms_arrCamObjs = new ArrayList<CamObj>();
		
		if (ms_ipcarrCamObjs == null)
			ms_ipcarrCamObjs = new ArrayList<CamObj>();

		SELF = this;
		listAdapter = new CameraListAdapter(this,this);
		editAdapter =new CameraEditAdapter(this);
		cameraListView.setAdapter(listAdapter);
		helper = DataBaseHelper.getInstance(this);
		cameraListView.setXListViewListener(this);
		
		// Needs helper and listAdapter assigned above; the API is initialised before connectAll so
		// every loaded camera can start connecting.
		initCameraList();
		// easy p2p initiation
		CamObj.initAPI();
		connectAll();
	
	}
	
	private void findView() {
		
		main_more_btn = (ImageButton) findViewById(R.id.main_more_camera);
		addCameraListHeader = LayoutInflater.from(this).inflate(R.layout.addvidicon_listitem, null);
		cameraListView = (XListView) findViewById(R.id.listviewCamera);
		// The inflated row is used as a footer that opens the add-camera screen.
		cameraListView.addFooterView(addCameraListHeader);
		 
		main_more_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Refreshes ms_ipcarrCamObjs first so the next screen sees the current type-0
				// cameras.
				searchChannel();
				Intent intent = new Intent(IpcamClientActivity.this,
						MoreWindowActivity.class);
				IpcamClientActivity.this.startActivity(intent);
								
			}
		});
		addCameraListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(IpcamClientActivity.this,AddCameraActivity.class);
				// An index of -1 tells the add screen that no existing camera is being edited.
				i.putExtra("camobj_index", -1);
	    		IpcamClientActivity.this.startActivity(i);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
            }
        });
		btnSelectAll = (Button) findViewById(R.id.main_selectall);
		btnSelectReverse = (Button) findViewById(R.id.main_selectreverse);
		btnDelCamera = (Button) findViewById(R.id.main_delete_camera);
		delBottomLayout=(LinearLayout) findViewById(R.id.del_bottom_layout);
	}

	private void setControlListener() {
		cameraListView.setOnItemClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnSelectReverse.setOnClickListener(this);
		btnDelCamera.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.main_selectall:
				// Both adapters are notified because a selection change made in editAdapter also
				// affects what listAdapter draws.
				editAdapter.selectAll(true);
				editAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				break;
			case R.id.main_selectreverse:
                editAdapter.reverseSelect(false);
                editAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
				break;
			case R.id.main_delete_camera:
				// Checks first that any camera exists, then that at least one is marked, and shows
				// a different toast for each failure.
				int select_count = listAdapter.getCount();
				if (select_count > 0) {
					if(listAdapter.getCountToDel()>0)
					{
						showDelSureDialog();
					}
					else
					{
						showToast(R.string.select_del_device);
					}
				} else {
					showToast(R.string.main_plea_addcam);
				}
				break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 2 is what onItemClick uses when opening a viewer; on result code 2 the
		// viewer's saved snapshot for "did" replaces the thumbnail.
		if (requestCode == 2 && resultCode == 2) {
			
			String did = data.getStringExtra("did");
			showPlayLastBmp(did);
		}	
	}
	
	private void showPlayLastBmp(final String did) {
		
		// Runs on a worker thread because it decodes a file; for did "ABC" it reads
		// ipcam/pic/ABC.jpg under external storage, and decodeFile yields null if that file is
		// absent.
		new Thread() {
			public void run() {
				
				File div = new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
				File file = new File(div, did + ".jpg");
				String filepath = file.getAbsolutePath();
				Bitmap bitmap = BitmapFactory.decodeFile(filepath);
				// The redraw is posted to MsgHandler so the adapter is only notified on the
				// handler's thread, and only when the adapter reports the image was updated.
				if (listAdapter.UpdateCameraImage(did, bitmap))
					MsgHandler.sendEmptyMessage(SNAPSHOT);
			};
		}.start();
	}
	
	
	/**
	 * Menu and back are consumed (true); back needs two presses no more than 3 seconds apart, so
	 * presses at 100 s and 103 s broadcast "back", while 100 s then 104 s just restarts the window
	 * at 104.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showSureDialog(IpcamClientActivity.this);
			AllVideoCheckActivity.isback=true;
		}else if(keyCode ==KeyEvent.KEYCODE_BACK){
			 
			
			Date date= new Date();
		if(timeTag==0)
		{
			timeOne=(int) (date.getTime() / 1000);
			timeTag=1;
			showToast(R.string.main_show_back);
		}
		else if(timeTag ==1)
		{
			timeTwo=(int) (date.getTime() / 1000);
			int interval =timeTwo-timeOne;
			if(interval<=3)
			{
				Intent intent = new Intent("back");
				sendBroadcast(intent);
				timeTag=0;
			}
			else
			{
				timeOne=timeTwo;
				timeTag=1;
				showToast(R.string.main_show_back);
			}
			
		}
			
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	
	/**
	 * Despite its name this returns the position in ms_arrCamObjs of the camera whose DB id
	 * matches obj, or -1 for null or no match.
	 */
	public static int getDBidBy(CamObj obj) {
		
		int nIndex = 0;
		if (obj != null) {
			
			for (CamObj objTmp : ms_arrCamObjs) {
				
				if (objTmp.getDBId() == obj.getDBId()) {
					return nIndex;
				}
				++nIndex;
			}
		}
		
		return -1;
	}

	private void showDelSureDialog() {
		AlertDialog.Builder builder;
		// The themed builder constructor is used only from Honeycomb on.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		{
			  builder = new AlertDialog.Builder(this);
		}
		else
		{
			  builder = new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL);
		}
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						 
						// Each camera is deleted from the database first; only on success is it
						// disconnected, removed from both adapter lists and announced with type 4,
						// so a failed row stays visible and connected.
						ArrayList<String> didList = editAdapter.delCamera();
						// One intent is reused, and each iteration overwrites its "cameraid" extra
						// before sending.
						Intent intent=new Intent("del_add_modify_camera");

						for(int i=0;i<didList.size();i++)
						{
							String did = didList.get(i);
							if(delCameraFromdb(did))
							{
								//断开P2P连接
								SEP2P_AppSDK.SEP2P_Disconnect(did);
								//list列表更新
								listAdapter.delCamera(did);
								listAdapter.delipcCamera(did);
								listAdapter.notifyDataSetChanged();
								intent.putExtra("cameraid", did);
								intent.putExtra("type", 4);
								sendBroadcast(intent);
							}
						}
						editAdapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
 
	
	
	/**
	 * These helpers are synchronized on the activity so database writes from here do not
	 * interleave; each returns true only when the helper reports success.
	 */
	private synchronized boolean delCameraFromdb(String did) {
		
		boolean bRes = false;
		if (helper.deleteCamera(did)) {
			bRes = true;
		}
		return bRes;
	}

	public synchronized boolean UpdataCamera2db(String oldDID, String name,
			String did, String user, String pwd) {
		boolean bRes = false;
		if (helper.updateCamera(oldDID, name, did, user, pwd))
			bRes = true;

		return bRes;
	}

	private synchronized long addCamera2db(String name, String did, String user,
			String pwd, int type,int maxchannel) {
		// Returns the new row id, which the receiver stores on the CamObj so later lookups by DB
		// id match.
		return helper.createCamera(name, did, user, pwd, type,maxchannel);
	}

	private void initCameraList() {
		// Columns are read by position, so this relies on fetchAllCameras returning id, name, did,
		// user, pwd, type and max channel in that order.
		Cursor cursor = helper.fetchAllCameras();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				long nDBid = cursor.getLong(0);
				String name = cursor.getString(1);
				String did = cursor.getString(2);
				String user = cursor.getString(3);
				String pwd = cursor.getString(4);
				int type=cursor.getInt(5);
				int maxchannel=cursor.getInt(6);
				// The adapter may return null; elsewhere a null from AddCamera is reported as a
				// duplicate id, so such rows get no listener.
				CamObj objTmp = listAdapter.AddCamera(nDBid, name, did, user,
						pwd,type,maxchannel);
				if (objTmp != null) {
					objTmp.regAVListener(this);
				}
			}
			listAdapter.notifyDataSetChanged();
		}
		// The cursor is closed even when no rows were read.
		if (cursor != null)
			cursor.close();
	}

	protected void connectAll() {
		// Iterates over a copy so changes to the shared list during the 100 ms pauses cannot break
		// the loop; the pauses stagger connection attempts.
		for (CamObj obj : new ArrayList<CamObj>(ms_arrCamObjs)) {
			try{
				Thread.sleep(100);
				}catch(Exception e)
				{}
			obj.connectDev();
		}
	}
	public void searchChannel() {
		
		// Rebuilt from scratch each time, so cameras whose type changed or that were deleted drop
		// out.
		ms_ipcarrCamObjs.clear();
		for (CamObj obj : ms_arrCamObjs) {	
			
		    if(obj.getM_nDeviceType() == 0)
			{
				ms_ipcarrCamObjs.add(obj);
			}
			System.out.println("obj.type"+obj.getM_nDeviceType()+"ms_ipcarrCamObjs.size"+ms_ipcarrCamObjs.size());
		}
		
	}
	protected void disconnectAll() {
		// Walks the adapter's items rather than ms_arrCamObjs and skips null entries.
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (listAdapter.getOnItem(i) != null)
				listAdapter.getOnItem(i).disconnectDev();
		}
		
	}

	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only once, and with the package's CAMERA_INFO permission so only senders
		// holding it reach the receiver.
		if(receiver == null)
		{
			receiver = new CameraInfoReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("object.ipcam.client.camerainforeceiver");
			filter.addAction("back");
			filter.addAction("other");
			registerReceiver(receiver, filter, getPackageName() + ".permission.CAMERA_INFO", null);
		}
		 
	}

	

	protected void onDestroy() {
         super.onDestroy();
		  // Raised before the SDK is torn down so reconnect threads and MsgHandler stop starting
		  // new work.
		  isExit = true;
		if(helper != null)
			helper = null;
		unregisterReceiver(receiver);
		// Listeners are removed before disconnecting, so callbacks triggered by the disconnect no
		// longer reach this activity, and deinitAPI runs last.
		for (CamObj obj : ms_arrCamObjs) {	
			obj.unregAVListener(this);
		}
		disconnectAll();
		CamObj.deinitAPI();
		
        Intent intent = new Intent();
        intent.setClass(this, CallbackService.class);
        stopService(intent);
        AllVideoCheckActivity.isback=true;
    }
	
	

	//视频更新返回
	@Override
	public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {
		
	}

	/**
	 * Snapshots are decoded here on the calling thread and only the redraw is posted;
	 * connection-status messages carry the CamObj to MsgHandler, which reads its current status.
	 */
	@Override
	public void updateMsg(Object obj, int nMsgType, byte[] pMsg,
			int nMsgSize, int pUserData) {
		
		CamObj objTmp = (CamObj)obj;
		if(nMsgType == SEP2P_AppSDK.SEP2P_MSG_SNAPSHOT)
		{
			Bitmap bmp = BitmapFactory.decodeByteArray(pMsg, 0, nMsgSize);
			if (bmp != null && listAdapter.UpdateCameraImage(objTmp.getDid(), bmp)) 
			{
				MsgHandler.sendEmptyMessage(SNAPSHOT);
					
			}
		}
		//断线信息返回
		else if(nMsgType == SEP2P_AppSDK.SEP2P_MSG_CONNECT_STATUS)
		{                
			Message msg =MsgHandler.obtainMessage();
			msg.what = nMsgType;
			msg.obj = objTmp;
			MsgHandler.sendMessage(msg);
		
		}
	}

	
	/**
	 * Every status change is broadcast with the camera's list index; statuses 5 and 8 only
	 * disconnect, while 7, 3, 6 and 10 also start a delayed re-poll unless the activity is
	 * exiting.
	 */
	private Handler MsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = null;
			switch (msg.what) {
				case SEP2P_AppSDK.SEP2P_MSG_CONNECT_STATUS:
				{
					CamObj objTmp = (CamObj) msg.obj;
					int msgParam = objTmp.getStatus();
					intent = new Intent("camera_status_change");
					intent.putExtra("camobj_index", IpcamClientActivity.getDBidBy(objTmp));
					sendBroadcast(intent); 
					if(msgParam == 5) 
					{
					    objTmp.disconnectDev();
					}
					else if(msgParam == 8)
					{
						objTmp.disconnectDev();
					}
					else if(msgParam == 7||msgParam ==3 ||msgParam ==6 ||msgParam== 10)
					{
						objTmp.disconnectDev();
						if(!isExit){
						    new  CamerStatuThread(objTmp).start();
						}
					}
					listAdapter.notifyDataSetChanged();
				}
					break;
		
				case SNAPSHOT:
					listAdapter.notifyDataSetChanged();
					break;
			} 
		}
	};
	
	
	/**
	 * Waits 10 s plus a spread of 0 to 4999 ms taken from the clock so cameras do not retry
	 * together; a clock ending in 12345 ms gives 12345 % 5000 = 2345, so it sleeps 12345 ms before
	 * calling getStatus.
	 */
	public class CamerStatuThread extends  Thread{
		CamObj cam;
		String  id;
		public CamerStatuThread(CamObj bean){
			id =  bean.getDid();
			cam= bean;
		}
		@Override
		public void run() {
			super.run();
			long seconds =  10;
			long nRandomMS =System.currentTimeMillis() % (seconds * 500);
			long duration = nRandomMS + (seconds * 1000);
			try {
				Thread.sleep(duration);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(!isExit){
			    cam.getStatus();
			}
		}
	}
	

	
	@Override
	public void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp) {
		
	}

	@Override
	public void updateFrameTimestamp(Object obj, long nElapsedSec,
			long nTimestamp, int nRawDataSize) {
		
	}

	/**
	 * Opens the edit screen in option 2 with the camera's index in ms_arrCamObjs, which the
	 * receiver later uses to find it.
	 */
	public void showSetting(int position) {
		
		CamObj bean = listAdapter.getItemCamera(position);
		
		Intent intent = new Intent(IpcamClientActivity.this,EditCameraActivity.class);
		intent.putExtra("camera_option", 2);
		intent.putExtra("camobj_index", IpcamClientActivity.getDBidBy(bean));
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Row 0 opens the add screen, and camera rows are shifted by one, so adapter items are
		// read at position - 1.
		if(position == 0)
		{
			Intent i = new Intent(IpcamClientActivity.this,AddCameraActivity.class);
			i.putExtra("camobj_index", -1);
    		startActivity(i);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
		else
		{
			//判断是否为编辑状态
			if(isEdited)
			{
				if(editAdapter != null)
				{
					CamObj bean = editAdapter.getItemCamera(position - 1);
					String name = bean.getName();
					String did = bean.getDid();
					String user = bean.getUser();
					String pwd = bean.getPwd();
					Intent i=new Intent(IpcamClientActivity.this,AddCameraActivity.class);
					i.putExtra("camera_option", 2);
					i.putExtra("camera_name", name);
					i.putExtra("cameraid", did);
					i.putExtra("camera_user", user);
					i.putExtra("camera_pwd", pwd);
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}
			}
			else
			{
				CamObj bean=listAdapter.getOnItem( position-1);
					if ( bean != null ) {
						
						int status = bean.getStatus();
						switch (status) {
						// Taps are ignored while the camera reports status 5.
						case 5:
							
							return;
						// Only at status 11 is a viewer opened: type 0 opens the single view and
						// others the multi-channel view, both with request code 2 so
						// onActivityResult refreshes the thumbnail.
						case 11:
							
							if (bean.getM_nDeviceType() == 0)
							{
								Intent intent = new Intent(IpcamClientActivity.this,TouchedViewActivity.class);	
								intent.putExtra("turn_nfoucs_type", "camera_list_window");
								intent.putExtra("camobj_index", position-1);
								startActivityForResult(intent, 2);
								overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
							}
							else
							{
								Intent i = new Intent(IpcamClientActivity.this, MoreChannelViewActivity.class);
								i.putExtra("camobj_index", position - 1);
								startActivityForResult(i, 2);
								overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
							}
							break;
						default:
							
							// Any other status treats the tap as a request to reconnect.
							bean.connectDev();
							break;
						}
					}
				
			}
		}
	}

	 @Override public void onLoadMore() {}
	/**
	 * Ends both the pull-to-refresh and the load-more animations once a refresh finishes.
	 */
	private void onLoad() {
		cameraListView.stopRefresh();
		cameraListView.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		
		new GetDataTask().execute();
	}
	/**
	 * Pull-to-refresh: starts CallbackService once per process, as tracked by CamObj.IS_RUN, then
	 * disconnects everything, waits 1.5 s in total off the UI thread, reconnects and finally
	 * redraws the list and stops the indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			if(!CamObj.IS_RUN)
			{
			     Intent intent = new Intent();
			     intent.setClass(IpcamClientActivity.this, CallbackService.class);
			     startService(intent);
			     CamObj.IS_RUN=true;
			}
		}
		protected Void doInBackground(Void... params) {
			disconnectAll();
	        try { 
	        	Thread.sleep(1000);
	        } catch (InterruptedException e) { }
			try{
			Thread.sleep(500);}
			catch(Exception e )
			{
				
				
			}
			connectAll();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			listAdapter.notifyDataSetChanged();
			onLoad();
			super.onPostExecute(result);
		}
	}	
	/**
	 * "other" asks the adapter to resend camera statuses; any other action needs a camera_option
	 * extra, and 0xffff stands for none, so broadcasts such as "back" change nothing here.
	 */
	class CameraInfoReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if("other".equals(action)){
				listAdapter.sendCameraStatus();
			}
			else {
				int option = intent.getIntExtra("camera_option", 0xffff);
				if (option != 0xffff) {
					String strOldDID = intent.getStringExtra("camera_old_id");
					String newName = intent.getStringExtra("camera_name");
					String newDid = intent.getStringExtra("cameraid");
					String newUser = intent.getStringExtra("camera_user");
					String newPwd = intent.getStringExtra("camera_pwd");
					if (option == 1) {
						
						String name = intent.getStringExtra("camera_name");
						String did = intent.getStringExtra("cameraid");
						String user = intent.getStringExtra("camera_user");
						String pwd = intent.getStringExtra("camera_pwd");
						int type=0;
						int maxchannel=1;
						// A new camera is always stored as type 0 with one channel; it is
						// registered and connected first, then written to the database and given
						// the returned row id.
						CamObj objTmp = listAdapter.AddCamera(-1, name, did, user, pwd,type,maxchannel);
						if (objTmp != null) {
							
							objTmp.regAVListener(SELF);
							listAdapter.notifyDataSetChanged();
							
							objTmp.connectDev();
				
							long nDBId = addCamera2db(name, did, user, pwd,type,maxchannel);
							objTmp.setDBId(nDBId);

						} else {
							
							showToast(R.string.double_did_show);
						}
					} else if (option == 2) {
						
						// Option 2 applies the new values to the adapter, then reads the camera
						// back by index and writes it to the database keyed by the old id.
						int nCurIndex = intent.getIntExtra("camobj_index", -1);
						if (nCurIndex >= 0) {
							listAdapter.UpdateCamera(strOldDID, newName, newDid, newUser, newPwd);
							CamObj objTmp = ms_arrCamObjs.get(nCurIndex);
							
							String name = objTmp.getName();
							String did = objTmp.getDid();
							String user = objTmp.getUser();
							String pwd = objTmp.getPwd();

							if (UpdataCamera2db(strOldDID, name, did,user, pwd)) {
								// The camera is reconnected only when this second adapter update
								// reports a change; the edit list and the type 2 broadcast follow
								// any successful database write.
								if (listAdapter.UpdateCamera(strOldDID, name, did, user, pwd)) {
									objTmp.disconnectDev();
									objTmp.connectDev();
									listAdapter.notifyDataSetChanged();
								}
                                //编辑时更新
                                editAdapter.modifyCamera(strOldDID, did,name, user, pwd);
									Intent intentChange = new Intent("del_add_modify_camera");
									intentChange.putExtra("type", 2);
									intentChange.putExtra("cameraid", did);
									intentChange.putExtra("olddid", strOldDID);
									intentChange.putExtra("name", name);
									sendBroadcast(intentChange);
							}

						}
					} else if (option == 3) {
						
						// Option 3 updates the adapters and reconnects but writes nothing to the
						// database.
						strOldDID = intent.getStringExtra("camera_old_id");
						int nCurIndex = intent.getIntExtra("camobj_index", -1);
						if (nCurIndex >= 0) {
							CamObj objTmp = ms_arrCamObjs.get(nCurIndex);
							
							String name = objTmp.getName();
							String did = objTmp.getDid();
							String user = objTmp.getUser();
							String pwd = objTmp.getPwd();

							if (listAdapter.UpdateCamera(strOldDID, name, did, user, pwd)) {
								listAdapter.notifyDataSetChanged();
								objTmp.disconnectDev();
								objTmp.connectDev();

								if(editAdapter.modifyCamera(strOldDID, did, name, user, pwd))
								{
									editAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
		}
	}
}
