/*
 * Gives each test a fresh app. resetProcess clears the statics that a real process would start
 * without. startApp builds MainActivity and returns its camera-list tab. stopApp destroys it and
 * releases the camera API after each test. waitFor drives the main looper while polling, because
 * camera answers arrive from another thread. click, layout and texts act on views as a screen
 * would.
 */
package obvarex.p2pwificam.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Starts the app as the phone does (MainActivity with its embedded tabs) on a fresh database, and
 * waits for the camera stand-in, which answers on its own thread.
 */
public abstract class AppTestBase {
	protected ActivityController<MainActivity> main;

	@Before
	public void resetProcess() {
		// A new process starts with these empty; Robolectric keeps statics between tests.
		IpcamClientActivity.ms_arrCamObjs = null;
		IpcamClientActivity.ms_ipcarrCamObjs = null;
		CamObj.IS_RUN = false;
		AllVideoCheckActivity.isback = false;
		AllVideoCheckActivity.listadapter = null;
	}

	@After
	public void stopApp() {
		// A test may destroy main itself before restarting, so it is only destroyed here if it is
		// still alive.
		if (main != null && !main.get().isDestroyed())
			main.pause().stop().destroy();
		CamObj.deinitAPI();
	}

	protected void saveCamera(String name, String did, String user, String pwd) {
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera(name, did, user, pwd, 0, 1);
	}

	protected IpcamClientActivity startApp() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return (IpcamClientActivity) tab("IpcamClientActivity");
	}

	protected Activity tab(String id) {
		return main.get().getLocalActivityManager().getActivity(id);
	}

	/** Runs the UI thread until the condition holds (the stand-in answers from its own thread). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls about every 20 ms for up to 10 s. The condition is checked after each idle, so
		// waitFor(() -> true) just drains the looper once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	protected static CamObj camera(String did) {
		// Needs startApp first, because the loop reads the list the app fills and a null list
		// throws. An unknown DID gives null.
		for (CamObj obj : IpcamClientActivity.ms_arrCamObjs)
			if (obj.getDid().equals(did))
				return obj;
		return null;
	}

	/** Lays a list out so that its rows exist, as the screen would. */
	protected static void layout(View view) {
		// Measures and lays out at a fixed 480 by 1600 px, so that ListView creates its child
		// rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 1600);
	}

	/** The visible texts under a view, each followed by "|". */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// For example, a layout holding a visible "A" and a gone "B" gives "A|", because hidden
		// subtrees add nothing.
		String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}

	protected static void click(ListView list, int position) {
		// Builds a fresh row view from the adapter and passes the position again as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
