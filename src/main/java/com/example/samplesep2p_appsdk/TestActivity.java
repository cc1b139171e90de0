/*
 * Activity that only displays the showlocalvideo_activity layout, with no further setup or
 * behavior.
 */
package com.example.samplesep2p_appsdk;

import android.app.Activity;
import android.os.Bundle;

import fisotech.p2pwificam.client.R;

public class TestActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showlocalvideo_activity);
	}
}
