/*
 * Registers a receiver for the close-system-dialogs broadcast and passes its "reason" extra to one
 * listener: "homekey" counts as a short press and "recentapps" as a long press. startWatch and
 * stopWatch must be paired, since Android throws when a receiver that is not registered is
 * unregistered.
 */
package obvarex.p2pipcam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells of the home key (short and long press) through the close-system-dialogs broadcast.
 */
public class HomeWatcher {
	private Context mContext;
	private OnHomePressedListener mListener = null;

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Broadcasts with no listener set, no reason, or any other reason are dropped.
			if (mListener == null || reason == null)
				return;
			if (reason.equals("homekey"))
				mListener.onHomePressed();
			else if (reason.equals("recentapps"))
				mListener.onHomeLongPressed();
		}
	};

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}
