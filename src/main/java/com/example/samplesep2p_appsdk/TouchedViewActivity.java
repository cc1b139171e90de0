/*
 * Takes the camera index from the intent and, when "nfocus" is present, shows that channel object
 * instead of the recorder. The view is attached and video started in onResume, then stopped and
 * detached in onPause. The snapshot button and back both save the last frame as a JPEG under
 * ipcam/pic on external storage. Back also returns the DID with result code 2. The recordings
 * button opens AllVideoCheckActivity with the same index.
 */
package com.example.samplesep2p_appsdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The single live view of a camera ("camobj_index"), or of one channel of a recorder ("nfocus").
 */
public class TouchedViewActivity extends BaseActivity implements View.OnClickListener {
	private TouchedView touchedView = null;
	private ProgressBar progressBar = null;
	private int m_curIndex = 0;
	private CamObj camObj = null; // the camera or recorder
	private CamObj showObj = null; // what is shown: camObj, or the recorder's channel object
	private int nChannel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.touchedview);
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", 0);
		// The index must be valid in ms_arrCamObjs, and "nfocus" must be 0..3 because it indexes
		// m_nvrChannelObj.
		camObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		showObj = camObj;
		String title = camObj.getName();
		if (intent.hasExtra("nfocus")) {
			nChannel = intent.getIntExtra("nfocus", 0);
			showObj = camObj.m_nvrChannelObj[nChannel];
			// Numbering shown to the user starts at 1: "nfocus" 0 shows as channel 1.
			title += " " + getString(R.string.channel) + (nChannel + 1);
		}
		touchedView = (TouchedView) findViewById(R.id.touchedview_view);
		progressBar = (ProgressBar) findViewById(R.id.touchedview_progressbar);
		// Only the progress bar is handed to the view. m_objLLayout stays null, so the first frame
		// hides only the bar.
		touchedView.m_objProgressBar = progressBar;
		((TextView) findViewById(R.id.touchedview_title)).setText(title);
		findViewById(R.id.touchedview_back).setOnClickListener(this);
		findViewById(R.id.touchedview_snapshot).setOnClickListener(this);
		findViewById(R.id.touchedview_recordings).setOnClickListener(this);
	}

	// Video runs from onResume to onPause: the screen that opened this one restarts its own video
	// in onStart, before this one's onStop.
	@Override
	protected void onResume() {
		super.onResume();
		// Shown again on every resume and hidden by the view at the first frame after
		// attachCamera.
		progressBar.setVisibility(View.VISIBLE);
		touchedView.attachCamera(showObj);
		// Codec and resolution come from the parent object; element 0 of getAVcharmeter is the
		// resolution. nChannel is 0 for a camera and is ignored there in any case.
		showObj.startVideo(camObj.getm_nCurVideoCodecID(), camObj.getAVcharmeter()[0], nChannel);
	}

	@Override
	protected void onPause() {
		// Stopping clears the channel's asker slot, so frames that arrive after this have no
		// target. Only then is the view detached.
		showObj.stopVideo(nChannel);
		touchedView.deattachCamera();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.touchedview_back:
			goBack();
			break;
		case R.id.touchedview_snapshot:
			takePicture();
			break;
		case R.id.touchedview_recordings:
			Intent intent = new Intent(this, AllVideoCheckActivity.class);
			intent.putExtra("camobj_index", m_curIndex);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Saves the frame as a picture of this channel (pictures tab).
	private void takePicture() {
		Bitmap bmp = touchedView.getLastBitmap();
		String did = camObj.getDid();
		// For example "<did>_2_<millis>.jpg". The time in milliseconds keeps repeated snapshots
		// from overwriting each other.
		File file = new File(picDir(), did + "_" + nChannel + "_" + System.currentTimeMillis() + ".jpg");
		// If there is no frame yet or the write fails, the failure toast is shown and no database
		// row is added.
		if (bmp == null || !saveJpeg(bmp, file)) {
			showToast(R.string.live_snapshot_failed);
			return;
		}
		DataBaseHelper.getInstance(this).addVideoOrPicture(did, file.getAbsolutePath(), "picture", nChannel);
		showToast(R.string.live_snapshot_saved);
	}

	// The last frame becomes the camera's image in the list (IpcamClientActivity.onActivityResult).
	private void goBack() {
		Bitmap bmp = touchedView.getLastBitmap();
		// Saved under the fixed name "<did>.jpg", which overwrites the last one. A failed write is
		// ignored, and the result is returned anyway.
		if (bmp != null)
			saveJpeg(bmp, new File(picDir(), camObj.getDid() + ".jpg"));
		Intent intent = new Intent();
		intent.putExtra("did", camObj.getDid());
		setResult(2, intent);
		finish();
	}

	private File picDir() {
		// A fixed folder under external storage, shared by snapshots and the list images.
		return new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
	}

	private boolean saveJpeg(Bitmap bmp, File file) {
		try {
			// The result of mkdirs is ignored. A missing folder shows up as the IOException from
			// the stream. JPEG quality is 90.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
