/*
 * Shows the main layout and subscribes to screen on/off changes through ScreenObserver, printing a
 * line to standard output on each change; the subscription opened in onCreate is closed in
 * onDestroy.
 */
package com.example.samplesep2p_appsdk;

import android.app.Activity;
import android.os.Bundle;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.ScreenObserver;

public class ScreenObserverActivity extends Activity {
	private ScreenObserver mScreenObserver;
	
	private String TAG = "ScreenObserverActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();
			}

			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();
			}
			
		});
	}

	private void doSomethingOnScreenOn() {
		System.out.println("screen is on");
	}
	
	private void doSomethingOnScreenOff() {
		System.out.println("screen is off");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the requestScreenStateUpdate call in onCreate, which also assigns
		// mScreenObserver, so the field is set once onCreate has run.
		mScreenObserver.stopScreenStateUpdate();
	}
	
	
}
