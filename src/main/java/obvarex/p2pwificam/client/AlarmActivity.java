/*
 * Lists each camera with "on" or "off" from the alarm setting EditCameraActivity saved in its
 * preferences.
 */
package obvarex.p2pwificam.client;

import android.content.Context;

import com.example.samplesep2p_appsdk.CamObj;

import fisotech.p2pwificam.client.R;

/**
 * Alarm tab: each camera with the alarm setting EditCameraActivity stored for it.
 */
public class AlarmActivity extends CameraTabActivity {

	@Override
	protected int getTitleId() {
		return R.string.tabs_alarm_title;
	}

	@Override
	protected String getRowText(CamObj cam) {
		// The key is the DID followed by "ischecked"; a camera with no saved value reads true and
		// shows as on.
		boolean on = getSharedPreferences(EditCameraActivity.SHARE, Context.MODE_PRIVATE)
				.getBoolean(cam.getDid() + "ischecked", true);
		return getString(on ? R.string.tabs_alarm_on : R.string.tabs_alarm_off);
	}
}
