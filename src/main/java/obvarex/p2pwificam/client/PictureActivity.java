/*
 * Opens ChannelPicActivity for a tapped camera, with its position as "picposition".
 */
package obvarex.p2pwificam.client;

import fisotech.p2pwificam.client.R;

/**
 * Pictures tab: a camera opens its channels' local pictures.
 */
public class PictureActivity extends CameraTabActivity {

	@Override
	protected int getTitleId() {
		return R.string.tabs_picture_title;
	}

	@Override
	protected void onCameraClick(int position) {
		open(ChannelPicActivity.class, "picposition", position);
	}
}
