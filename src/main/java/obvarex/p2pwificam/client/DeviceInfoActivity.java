/*
 * Shows the firmware, P2P app, P2P API and build-time version strings of the camera whose index
 * arrives in the "camobj_index" extra, looked up in IpcamClientActivity.ms_arrCamObjs. The cancel
 * button closes the screen with the slide-out animation.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

public class DeviceInfoActivity extends Activity{
	private Button device_cancel;
	private TextView firmText;//固件版本
	private TextView p2pverText;//p2pSDK版本
	private TextView apiverText;//P2PapiSDK版本
	private TextView p2pverTimeText;//time
	public String cameraName = "";
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	
	public static String sP2pAPIVer = "";
	public static String sFWDProductType ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Runs before the text views are filled so that m_curCamObj is already set; a missing
		// extra leaves the index at -1 and skips the lookup.
		getDataFromOther();
		
		setContentView(R.layout.deviceinfo);
		
		device_cancel = (Button) findViewById(R.id.device_cancel);
		device_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceInfoActivity.this.finish();
                DeviceInfoActivity.this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left); 
            }
        });
		
		firmText = (TextView)findViewById(R.id.firmTextVer);
		p2pverText = (TextView)findViewById(R.id.p2pTextVer);
		apiverText = (TextView)findViewById(R.id.apiTextVer);
		p2pverTimeText = (TextView)findViewById(R.id.p2pvertime);
		
		firmText.setText(m_curCamObj.getFWDdnsAppVer());
		p2pverText.setText(m_curCamObj.getP2pAppVer());
		apiverText.setText(m_curCamObj.getP2pAPIVer());
		p2pverTimeText.setText(m_curCamObj.getP2pAppBuildTime());
	}
	
	private void getDataFromOther(){
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
	
		// Only a non-negative index is looked up, and cameraName is copied only when a camera was
		// found.
		if(m_curIndex >= 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if(null != m_curCamObj) {
			cameraName = m_curCamObj.getName();
		}
	}
	
	
}
