/*
 * Registers one receiver for the screen-on and screen-off broadcasts and forwards each to the
 * listener given in requestScreenStateUpdate. These broadcasts reach only receivers registered at
 * runtime, so the observer must be started in code and stopped with stopScreenStateUpdate.
 */
package obvarex.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells of the screen going on and off.
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenStateListener mListener = null;

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
				mListener.onScreenOn();
			else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
				mListener.onScreenOff();
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// The listener is stored before registering, so the first broadcast already finds it.
		mListener = listener;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		mContext.unregisterReceiver(mReceiver);
	}
}
