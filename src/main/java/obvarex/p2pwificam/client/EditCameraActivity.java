/*
 * Edit form for one camera's name, user, password and DID, prefilled from the CamObj at the
 * "camobj_index" extra in IpcamClientActivity.ms_arrCamObjs. initView wires the buttons and
 * decides whether the advanced and alarm rows show. done validates the fields, updates the
 * database through DataBaseHelper, saves the alarm checkbox to shared preferences, and broadcasts
 * the edited values on the "object.ipcam.client.camerainforeceiver" action. The advanced button
 * instead opens DeviceInfoActivity for the same index.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DataBaseHelper;

public class EditCameraActivity extends BaseActivity {
	public final static String SHARE_ADMIN_NAME = "share_admin";	
	public final static String SHARE_MOTION_ALERM = "share_motion_alerm";
	public final static String  SHARE_IO_ALERM= "share_io_alerm";	

	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit = null;	
	private EditText didEdit = null;
	private Button back;
	private Button done;	
	private Button advancedSetting;
	public LinearLayout advancedLine;	
	private int CameraType = 1;
	private int option = 0xffff;
	
	public static boolean isBaojingChecked = true;
	public final static String SHARE_TYPE = "share_type";
	public static String SHARE = "share_baojing";
	public CheckBox 	cbx_baojing;
	public LinearLayout baojingcheckedLine;
	public int nDeviceType;
	public static String strDevName;
	public String strUser;
	public String strPwd;
	public String strDID;

	private int m_curIndex = -1;

	private CamObj m_curCamObj = null;

	private DataBaseHelper helper = null;

	public String devIdstr = "";
	/**
	 * This default is not 11, so with no camera loaded the advanced and alarm rows stay hidden.
	 */
	public int status = 0x00FFFFFF;
	public String devNamestr = "";
	public String devPwdstr = "";
	public String devUserstr = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**empty no title.*/
		setContentView(R.layout.camera_edit);
		
		initView();
		// helper is assigned right after initView, before any button click can reach
		// UpdataCamera2db.
		helper = DataBaseHelper.getInstance(this);
	}
	
	
	public void initView()
	{
		devNameEdit = (EditText) findViewById(R.id.editDevName1);
		userEdit = (EditText) findViewById(R.id.editUser1);
		pwdEdit = (EditText) findViewById(R.id.editPwd1);
		didEdit = (EditText) findViewById(R.id.editDID1);
		//布防setting
		cbx_baojing = (CheckBox) findViewById(R.id.cbx_baojing);

		back = (Button) findViewById(R.id.back);
		done = (Button) findViewById(R.id.done);
		advancedSetting = (Button) findViewById(R.id.advancedSetting);
		advancedLine = (LinearLayout) findViewById(R.id.advanceLine);
		baojingcheckedLine = (LinearLayout) findViewById(R.id.baojingcheckedLine);

		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		// Bundle.getInt returns 0 when the key is absent, so the 0xffff initial value only
		// survives if the caller passes 0xffff explicitly.
		option = intent.getExtras().getInt("camera_option");

		if (null != m_curCamObj) {
			devIdstr = m_curCamObj.getDid();
			devNamestr = m_curCamObj.getName();
			devPwdstr = m_curCamObj.getPwd();
			devUserstr = m_curCamObj.getUser();
			status = m_curCamObj.getStatus();
		}

		devNameEdit.setText(devNamestr);
		userEdit.setText(devUserstr);
		pwdEdit.setText(devPwdstr);
		didEdit.setText(devIdstr);

		/** 获取布防设置的状态 */
		SharedPreferences sp = getSharedPreferences(SHARE, Context.MODE_APPEND);
		// The key is the DID plus "ischecked", defaulting to true. It is read with the loaded DID,
		// but obtainAlarmCheckedState writes under the DID in the field, so a changed DID stores the setting
		// under the new key.
		boolean isGetBaojingChecked = sp.getBoolean(devIdstr+"ischecked", true);
		System.out.println( "isgetbaojingchecked----"+ isGetBaojingChecked);
		if( isGetBaojingChecked == true){
			cbx_baojing.setChecked(true);
		}else{
			cbx_baojing.setChecked(false);
		}

		String edit_admin_name = "";
		if( null != m_curCamObj) {
			edit_admin_name = m_curCamObj.getDevAdminName();
			nDeviceType = m_curCamObj.getM_nDeviceType();
		}

		// The advanced and alarm rows show only when status is 11, the user equals the camera's
		// admin name and the device type is 0. Every other case hides both rows, and the non-admin
		// and non-11 cases also show a toast.
		if(status == 11) {
			if (devUserstr.equals(edit_admin_name)){
				if(0 == nDeviceType) {
					advancedLine.setVisibility(View.VISIBLE);
					baojingcheckedLine.setVisibility(View.VISIBLE);
				} else{
					//有关高级参数选项
					advancedLine.setVisibility(View.GONE);
					baojingcheckedLine.setVisibility(View.GONE);
				}
			} else {
				advancedLine.setVisibility(View.GONE);
				baojingcheckedLine.setVisibility(View.GONE);
				showToast(R.string.main_not_administrator);
			}				
		} else {
			showToast(R.string.main_setting_prompt);
			advancedLine.setVisibility(View.GONE);
			baojingcheckedLine.setVisibility(View.GONE);
		}

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				done();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back broadcasts the same action as done but with no extras, hides the keyboard,
				// and closes without saving.
				Intent in = new Intent();
				in.setAction("object.ipcam.client.camerainforeceiver");
				sendBroadcast(in);
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);
				EditCameraActivity.this.finish();
			}
		});

		advancedSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative index means no camera was loaded, so there is no device info to open.
				if (m_curIndex < 0) {
					showToast(R.string.add_camer_no_add);
					return;
				}
				Intent intent1 = new Intent(EditCameraActivity.this, DeviceInfoActivity.class);
				if (null != m_curCamObj) {
					// getVersionInfo is called on the same CamObj whose version getters
					// DeviceInfoActivity reads.
					m_curCamObj.getVersionInfo();
				}
				intent1.putExtra("camera_name", devNamestr);
				intent1.putExtra("cameraid", devIdstr);
				intent1.putExtra("camera_user", devUserstr);
				intent1.putExtra("camera_pwd", devPwdstr);
				intent1.putExtra("camera_type", CameraType);
				intent1.putExtra("camobj_index", m_curIndex);
				EditCameraActivity.this.startActivity(intent1);
				//存储布防设置
				obtainAlarmCheckedState();			
				finish();
		}});
	}	

	//收集报警设置的值  
	private void obtainAlarmCheckedState() {
		// Sets the static isBaojingChecked, shared by all instances, and the commit writes the
		// preference synchronously.
		if( cbx_baojing.isChecked()){
			isBaojingChecked = true;
		}
		else{
			isBaojingChecked = false;
		}
		SharedPreferences sp = getSharedPreferences(SHARE, Context.MODE_APPEND);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.putBoolean(didEdit.getText().toString()+"ischecked", isBaojingChecked);
		spEdit.commit();		
	}


	private void done() {
		Intent in = new Intent();
		strDevName = devNameEdit.getText().toString();
		strUser = userEdit.getText().toString();
		strPwd = pwdEdit.getText().toString();
		strDID = didEdit.getText().toString();
		// Name, DID and user must be non-empty; they are checked in that order and only the first
		// failure is toasted. The password may be empty.
		if (strDevName.length() == 0) {
			showToast(R.string.input_camera_name);
			return;
		}
		if (strDID.length() == 0) {
			showToast(R.string.input_camera_id);
			return;
		}
		if (strUser.length() == 0) {
			showToast(R.string.input_camera_user);
			return;
		}
		in.setAction("object.ipcam.client.camerainforeceiver");
		// setPackage limits delivery of the broadcast to receivers in this app.
		in.setPackage(getPackageName());
		// An unchanged 0xffff becomes option 1 with no old ID. Any other option also sends
		// camera_old_id, the DID loaded at start, alongside the edited cameraid; for example,
		// loaded "A" and edited to "B" gives old id "A" and cameraid "B".
		if(option == 0xffff) {
			option = 1;
		}else {
			in.putExtra("camera_old_id", devIdstr);
		}
		in.putExtra("camera_option", option);
		in.putExtra("camobj_index", m_curIndex);
		in.putExtra("camera_name", strDevName);
		in.putExtra("cameraid", strDID);
		in.putExtra("camera_user", strUser);
		in.putExtra("camera_pwd", strPwd);
		in.putExtra("camera_type", CameraType);

		// The database update and the preference write both happen before the broadcast is sent.
		UpdataCamera2db(strDID, strDevName, strDID, strUser, strPwd);
		obtainAlarmCheckedState();
		
	//隐藏软键盘
	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
	imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0);
	imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0);
	imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0);

		sendBroadcast(in);
	 finish();
	}

	/**
	 * Returns true only when helper.updateCamera reports success; the method is synchronized on
	 * the activity instance.
	 */
	public synchronized boolean UpdataCamera2db( String oldDID ,String name,String id, String user, String pwd ) {

		/**
		 * 保存数据到数据库.
		 */
		boolean bRes = false;
		if ( helper.updateCamera(oldDID, name, id, user, pwd) ) {
			bRes = true;
		}
		return bRes;
	}
	
}
