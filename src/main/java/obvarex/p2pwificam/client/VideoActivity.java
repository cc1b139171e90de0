/*
 * Opens ChannelVideoActivity for a tapped camera, with its position as "videoposition".
 */
package obvarex.p2pwificam.client;

import fisotech.p2pwificam.client.R;

/**
 * Video tab: a camera opens its channels' local recordings.
 */
public class VideoActivity extends CameraTabActivity {

	@Override
	protected int getTitleId() {
		return R.string.tabs_video_title;
	}

	@Override
	protected void onCameraClick(int position) {
		open(ChannelVideoActivity.class, "videoposition", position);
	}
}
