/*
 * Collects a Wi-Fi SSID and password and hands them, with a cipher code taken from the matching
 * scan result, to the SEAT_API handle that onCreate creates and onDestroy releases. onCreate fills
 * the SSID field from the current connection. The send button validates the input, picks the
 * cipher code, disables itself, starts TimerRefresh to cycle the Wi-Fi icon, and starts
 * ThreadAnim, which writes the credentials twice. startAnim raises the music stream to its
 * maximum, and stopAnim puts it back to the level saved at creation. When ThreadAnim ends, it
 * stops the timer, re-enables the button and resets the icon on the UI thread.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.smarteye.SEAT_API;

import fisotech.p2pwificam.client.R;

import java.util.Iterator;
import java.util.List;

public class ConfigureWifiActivity extends Activity implements TimerRefresh.IUpdate {

	EditText config_wifi_ssid = null;
	EditText config_wifi_pwd = null;

	Button config_wifi_btn = null;
	ImageView img_wifi = null;
	Button wifi_back = null;
	ImageView img_info;
	SEAT_API m_objAudio = null;
	/**
	 * Out-parameter for SEAT_Create: slot 0 receives the handle that every later SEAT call on this
	 * screen uses.
	 */
	int pAudioHandle[] = new int[1];

	String wifissid;
	/**
	 * ssid, pwd and mode are written on the UI thread by the send click and then read by
	 * ThreadAnim, so they must be set before startAnim runs.
	 */
	public String ssid;
	public String pwd;
	public int mode;
	public String capabilities;
	public String configureSSID;
	byte[] tranfer_data = null;
	WifiManager wifiManager;
	AudioManager audioManager;
	private int maxVolum;
	private int curVolum;

	private ThreadAnim m_threadAnim = null;

	TimerRefresh timer = new TimerRefresh(this);

	public final static int WHAT_ANIM_1 = 1;
	public final static int WHAT_ANIM_2 = 2;
	public final static int WHAT_ANIM_3 = 3;

	/**
	 * Tick counter for onTimerUpdate; each send resets it to 0 so the cycle starts at icon_wifi_1.
	 */
	int m_nCountChgImg = 0;

	/**
	 *获取所连接路由器的加密方式
	 */
	public int getCipherType(Context context) {
		// Returned when there are no scan results or no scanned network's SSID equals
		// the SSID entered.
		int cipherType = 15;
		ScanResult scResult;
		List<ScanResult> scanResults = wifiManager.getScanResults();
		if (scanResults != null) {
			for (Iterator<ScanResult> iterator = scanResults.iterator(); iterator.hasNext();) {
				scResult = iterator.next();
				// The first match wins, and capabilities keeps that network's string. The match
				// uses the SSID read from the field when sending.
				if (!TextUtils.isEmpty(scResult.SSID) && scResult.SSID.equals(ssid)) {
					capabilities = scResult.capabilities;
					cipherType = getSecurityType(capabilities);
					break;
				}
				
			}
		}
		return cipherType;
	}

	@Override
	protected void onDestroy() {
		// stopAnim waits for a running send thread before the SEAT handle is destroyed and the
		// library deinitialised.
		stopAnim();
		timer.stopTimer();
		if (m_objAudio != null) {
			m_objAudio.SEAT_Destroy(pAudioHandle);
			m_objAudio.SEAT_DeInit();
		}
		super.onDestroy();
	}

	/**
	 * Maps a scan capabilities string to a cipher code by substring tests. WPA2 is tested before
	 * WPA because "WPA2" also contains "WPA". For example "[WPA2-PSK-CCMP][ESS]" gives 9,
	 * "[WPA-PSK-TKIP][ESS]" gives 6, "[WEP][ESS]" gives 5 and "[ESS]" gives 0.
	 */
	public int getSecurityType(String cap) {
		if (cap.contains("WPA2") && cap.contains("PSK") && cap.contains("TKIP")) {
			return 8;
		} else if (cap.contains("WPA2") && cap.contains("PSK")) {
			return 9;
		} else if (cap.contains("WPA") && cap.contains("PSK") && cap.contains("TKIP")) {
			return 6;
		} else if (cap.contains("WPA") && cap.contains("PSK")) {
			return 7;
		} else if (cap.contains("WEP")) {
			return 5;
		} else
			return 0;
	}

	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wifi_cancel:
			{
				stopAnim();
				timer.stopTimer();

				ConfigureWifiActivity.this.finish();
				ConfigureWifiActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
				break;
			case R.id.config_wifi_btn:
				//启动闪烁WIFI热点图标的线程
			{
				ssid = config_wifi_ssid.getText().toString();
				pwd = config_wifi_pwd.getText().toString();
				
				int length=ssid.length();
				
				// An empty SSID stops here with a toast; the password may be empty.
				if( ssid.equals("") )
				{
					Toast.makeText(getApplicationContext(), ConfigureWifiActivity.this.getResources().getString(R.string.ssid_is_null), Toast.LENGTH_LONG).show();   
					break;
				}
				// length() counts chars, while getBytes uses the platform charset (UTF-8 on
				// Android), so any non-ASCII char makes the byte count larger: "café" is 4 chars
				// but 5 bytes and is rejected. This also keeps ssid.length() equal to the SSID
				// byte count that ThreadAnim passes.
				if( length < ssid.getBytes().length) 
				{
					Toast.makeText(getApplicationContext(), ConfigureWifiActivity.this.getResources().getString(R.string.input_ascii), Toast.LENGTH_LONG).show();   
					break;
				}
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(ssid);
				stringBuffer.append(pwd);
				tranfer_data = stringBuffer.toString().getBytes();

				// mode must be set before the thread starts because ThreadAnim reads it; an SSID
				// absent from the scan results yields 15.
				mode = getCipherType(ConfigureWifiActivity.this);
				System.out.println("configure mode---"+mode);
				
				// The button stays disabled until ThreadAnim's final UI runnable re-enables it, so
				// a second send cannot start while one is running.
				config_wifi_btn.setEnabled(false);
				m_nCountChgImg = 0;
				
				timer.stopTimer();
				timer.startTimer(500);
				
				// startAnim only creates a thread when m_threadAnim is null, so stopAnim must run
				// first to clear the previous thread, waiting for it if it is still alive.
				stopAnim();
				startAnim();
			}
				break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also ends sending and restores the volume, then falls through to the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			stopAnim();
			timer.stopTimer();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configurewifi);

		findViewAndSetListener();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		/*
		 *  音频对象初始化并创建资源
		 */
		maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// curVolum is saved before any change so stopAnim can restore the user's level after
		// startAnim forces maxVolum.
		curVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		m_objAudio = new SEAT_API();
		m_objAudio.SEAT_Init(1, 2);

		m_objAudio.SEAT_Create(pAudioHandle, 2, 1);

		m_objAudio.SEAT_SetCallback(pAudioHandle[0], 100);
	}

	//判断连到的网络是否是WIFI
	public static boolean isWifi(Context mContext) {  
		ConnectivityManager  cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo  activeNetInfo = cm.getActiveNetworkInfo();  
		if (activeNetInfo != null&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) { 
			return true;  
		} 
		return false; 
	}
	
	/**
	 * 设置SSID
	 */
	public void setValue() {
		// Without Wi-Fi the field is emptied, except that an SSID that is neither null nor
		// "<unknown ssid>" leaves the field's current text in place. With Wi-Fi the quotes are
		// stripped, so "\"HomeNet\"" becomes HomeNet, and null or "0x" empties the field.
		if ( isWifi(this) == false) 
		{
			if (wifissid == null)
			{
				configureSSID="";
				config_wifi_ssid.setText(configureSSID);
			}
			else if (wifissid.equals("<unknown ssid>")==false)
			{
				configureSSID =config_wifi_ssid.getText().toString();
				config_wifi_ssid.setText(configureSSID );
			}
			else
			{	
				configureSSID ="";
				config_wifi_ssid.setText(configureSSID  );
			}
		}
		else
		{
			if(wifissid != null && wifissid.equals("0x") != true)
			{
				configureSSID = wifissid.replace("\"", "");
				config_wifi_ssid.setText(configureSSID );
			}
			else
			{
				configureSSID ="";
				config_wifi_ssid.setText(configureSSID  );
			}
		}
	}


	protected void findViewAndSetListener() {

		config_wifi_ssid = (EditText) findViewById(R.id.config_wifi_ssid);
		config_wifi_pwd = (EditText) findViewById(R.id.config_wifi_pwd);
		config_wifi_btn = (Button) findViewById(R.id.config_wifi_btn);
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		wifissid = wifiInfo.getSSID();
		setValue();

		wifi_back = (Button) findViewById(R.id.wifi_cancel);
		wifi_back.setOnClickListener(btnOnClickListener);
		 img_wifi = (ImageView) this.findViewById(R.id.img_wifi);
		config_wifi_btn.setOnClickListener(btnOnClickListener);
		img_info = (ImageView) findViewById(R.id.img_info);
		img_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//显示对话框
				AlertDialog.Builder dialog = new AlertDialog.Builder(ConfigureWifiActivity.this);
				dialog.setTitle(getResources().getString(R.string.help_intro));
				dialog.setMessage(getResources().getString(R.string.message1)+"\n"+"\n"+
						getResources().getString(R.string.message2)+"\n"+"\n"+
						getResources().getString(R.string.message3)+"\n"+"\n"+
						getResources().getString(R.string.message4)+"\n");


				dialog.setNegativeButton(getResources().getString(R.string.str_cancel), 
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.show();		
			}

		});

	}

	/**
	 * Runs the send rounds off the UI thread. Each of the two rounds brackets one
	 * SEAT_WriteSSIDWiFi call with SEAT_Start and SEAT_Stop, then sleeps 2 s, so a send lasts at
	 * least 4 s.
	 */
	class ThreadAnim extends Thread {
		@Override
		public void run() {
			for (int i = 0; i < 2; i++) {

				m_objAudio.SEAT_Start(pAudioHandle[0]);

				System.out.println("mode---"+mode);

				// The SSID length is passed in chars and the password length in bytes; the ASCII
				// check at send time makes the SSID's two counts equal.
				m_objAudio.SEAT_WriteSSIDWiFi(pAudioHandle[0], 0, ssid.getBytes(), ssid.length(), 
						pwd.getBytes(), pwd.getBytes().length, mode, null);
				m_objAudio.SEAT_Stop(pAudioHandle[0]);


				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			super.run();

			// View changes must be posted to the UI thread; this runnable ends the send cycle that
			// the click began.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					timer.stopTimer();
					config_wifi_btn.setEnabled(true);
					Drawable drawable = getResources().getDrawable(R.drawable.icon_wifi_0);
					img_wifi.setImageDrawable(drawable);
				}

			});
		}
	}

	void startAnim() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, 0);
		if (m_threadAnim == null) {
			m_threadAnim = new ThreadAnim();
			m_threadAnim.start();
		}
	}

	void stopAnim() {
		// Restores the saved volume first, then blocks the caller until a running ThreadAnim
		// finishes; if the join is interrupted, only the trace is printed and the reference is
		// still cleared.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolum, 0);
		if (m_threadAnim != null) {
			if (m_threadAnim.isAlive()) {
				try {
					m_threadAnim.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			m_threadAnim = null;
		}
	}

	@Override
	public void onTimerUpdate() {
		// Cycles three icons by tick count: ticks 0, 1, 2, 3 show icon_wifi_1, icon_wifi_2,
		// icon_wifi_3, then icon_wifi_1 again.
		if (m_nCountChgImg % 3 == 0) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_wifi_1);
			img_wifi.setImageDrawable(drawable);
		}

		if (m_nCountChgImg % 3 == 1) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_wifi_2);
			img_wifi.setImageDrawable(drawable);
		}

		if (m_nCountChgImg % 3 == 2) {
			Drawable drawable = getResources().getDrawable(R.drawable.icon_wifi_3);
			img_wifi.setImageDrawable(drawable);
		}

		m_nCountChgImg++;
	}
}
