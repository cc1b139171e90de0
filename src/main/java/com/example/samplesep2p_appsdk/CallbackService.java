/*
 * A Service whose onBind returns null, so it can be started with an Intent but gives binding
 * clients no interface.
 */
package com.example.samplesep2p_appsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process marked as running while cameras are connected (CamObj.IS_RUN); it binds nothing.
 */
public class CallbackService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
