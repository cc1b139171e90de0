/*
 * Posts one Runnable on the main looper that calls the callback and then posts itself again after
 * the interval. startTimer first removes any pending run, so calling it twice never makes two
 * timers; the first call comes one interval after starting.
 */
package obvarex.p2pwificam.client;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer that calls IUpdate.onTimerUpdate on the UI thread until stopped.
 */
public class TimerRefresh {

	public interface IUpdate {
		void onTimerUpdate();
	}

	private IUpdate update;
	private long interval;
	/**
	 * The main looper lets the timer run on the UI thread even when built on another thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			update.onTimerUpdate();
			handler.postDelayed(this, interval);
		}
	};

	public TimerRefresh(IUpdate update) {
		this.update = update;
	}

	public void startTimer(long ms) {
		handler.removeCallbacks(tick);
		interval = ms;
		handler.postDelayed(tick, ms);
	}

	public void stopTimer() {
		handler.removeCallbacks(tick);
	}
}
