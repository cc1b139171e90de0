/*
 * Shows the about screen: the P2P API version from CamObj.getP2PAPIVer() and the app version from
 * MoreCameraActivity.getAppVersionCode fill two text views, and the cancel button closes the
 * screen with finish(). When the handler receives message 0, it overwrites the API version text
 * with the API_Version field.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

public class AboutActivity extends BaseActivity {

	public TextView aboutSoftWare;
	public Button about_cancel;
	public String strDID;
	public String cameraName;
	private TextView api_version_txt;
	private String API_Version;
	public String appVersionCode;
	private LinearLayout icon_line;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				api_version_txt.setText(API_Version);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar is removed
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.about);
		icon_line = (LinearLayout) findViewById(R.id.iconImage);
		icon_line.setBackgroundColor(Color.TRANSPARENT);
		api_version_txt = (TextView) findViewById(R.id.api_version);
		api_version_txt.setText(CamObj.getP2PAPIVer());
		about_cancel = (Button) findViewById(R.id.about_cancel);
		about_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		aboutSoftWare = (TextView) findViewById(R.id.aboutsoftware);
		aboutSoftWare.setText(MoreCameraActivity.getAppVersionCode(this));
	}

	/**
	 * Copies the camera id and name from the launching intent; getStringExtra gives null for any
	 * extra the sender left out.
	 */
	private void getDataFromOther() {

		Intent intent = this.getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
	}

}
