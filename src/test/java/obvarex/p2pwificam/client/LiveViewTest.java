/*
 * Drives the live view, the four-window screen and the recorder's channel screen, checking which
 * camera streams play. startWith saves cameras, starts the app and calls listen on each camera, so
 * statuses maps every CamObj to the statuses it is told. A test clears one of those lists and then
 * polls reconnected to see a new connection. open takes the next started intent, builds that
 * activity and keeps it in built, which destroyBuilt tears down after each test.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.ScreenObserverActivity;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewActivity;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The live view, the four-window screen, the recorder's channel screen and the screen-off sample. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends AppTestBase {
	/**
	 * startWith gives B an empty password, NVR "888888" and every other DID "123456". The tests
	 * count on the lists showing cameras in the order they were saved.
	 */
	private static final String A = "DEMO-000001-CAMAA", B = "DEMO-000002-CAMBB", NVR = "DEMO-000003-NVRCC",
			UNKNOWN = "ABCD-123456-ABCDE";
	private final List<ActivityController<?>> built = new ArrayList<>();
	/**
	 * Holds the statuses from type-256 messages in arrival order. A CopyOnWriteArrayList lets
	 * waitFor read a list while the listener appends to it.
	 */
	private final Map<CamObj, List<Integer>> statuses = new HashMap<>();

	@After
	public void destroyBuilt() {
		for (ActivityController<?> c : built)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
	}

	/**
	 * Waits for two camera_status_change broadcasts per DID, one for connecting and one for the
	 * result. When NVR is saved, it also waits for NVR to report device type 1. For example,
	 * startWith(B, A) waits for 4 broadcasts.
	 */
	private IpcamClientActivity startWith(String... dids) throws Exception {
		for (String did : dids)
			saveCamera(did, did, "admin", did.equals(B) ? "" : did.equals(NVR) ? "888888" : "123456");
		IpcamClientActivity list = startApp();
		for (CamObj cam : IpcamClientActivity.ms_arrCamObjs)
			listen(cam);
		// the list has handled each camera's "connecting" and result; a recorder has told its type
		waitFor(() -> shadowOf(list.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "camera_status_change".equals(i.getAction())).count() >= 2 * dids.length
				&& (camera(NVR) == null || camera(NVR).getM_nDeviceType() == 1));
		// Lays out the main window so the list has rows to tap.
		layout(main.get().getWindow().getDecorView());
		return list;
	}

	/** Records the statuses a camera's listeners are told of. */
	private void listen(CamObj cam) {
		List<Integer> seen = new CopyOnWriteArrayList<>();
		statuses.put(cam, seen);
		cam.regAVListener(new IAVListener() {
			public void updateMsg(Object obj, int type, byte[] msg, int size, int user) {
				// The status is read from the CamObj as the message arrives, not from the
				// message's bytes.
				if (type == 256)
					seen.add(((CamObj) obj).getStatus());
			}

			public void updateFrameInfo(Object obj, int w, int h) {
			}

			public void updateBmpFrame(Object obj, byte[] raw, Bitmap bmp) {
			}

			public void updateFrameTimestamp(Object obj, long sec, long ts, int size) {
			}
		});
	}

	/** The camera connected again since its statuses were cleared: "connecting", then a result. */
	private boolean reconnected(CamObj cam) {
		// [0, 11] passes. [0] is still connecting, and [11] fails because no connecting was seen
		// after the clear.
		List<Integer> seen = statuses.get(cam);
		return seen.contains(0) && seen.get(seen.size() - 1) != 0;
	}

	/**
	 * getNextStartedActivity removes the intent, so successive calls take launches in order.
	 * Building the activity with that same intent hands its extras to the activity.
	 */
	private <T extends Activity> ActivityController<T> open(Class<T> cls, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		built.add(c);
		return c;
	}

	private static ListView rows(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static void doubleTap(View v) {
		v.performClick();
		v.performClick();
	}

	private MoreWindowActivity fourWindows(String... dids) throws Exception {
		IpcamClientActivity list = startWith(dids);
		// Clearing first lets reconnected tell the window's connection apart from the one
		// startWith already waited for.
		for (List<Integer> seen : statuses.values())
			seen.clear();
		list.findViewById(R.id.main_more_camera).performClick();
		MoreWindowActivity w = open(MoreWindowActivity.class, list).get();
		// it connects its cameras again
		waitFor(() -> IpcamClientActivity.ms_ipcarrCamObjs.stream().allMatch(this::reconnected));
		shadowOf(Looper.getMainLooper()).idle();
		return w;
	}

	/**
	 * Row 1 is A, since row 0 is the pull header. The snapshot's file is found through the picture
	 * table, and pausing must stop the stream.
	 */
	@Test
	public void liveViewPlaysWhileShownAndSavesASnapshot() throws Exception {
		IpcamClientActivity list = startWith(A);
		click(rows(list, R.id.listviewCamera), 1);
		var live = open(TouchedViewActivity.class, list);
		TouchedView view = (TouchedView) live.get().findViewById(R.id.touchedview_view);
		waitFor(() -> view.getLastBitmap() != null);
		assertTrue(camera(A).isStartVideo());
		assertEquals(View.GONE, live.get().findViewById(R.id.touchedview_progressbar).getVisibility());

		live.get().findViewById(R.id.touchedview_snapshot).performClick();
		assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
		Cursor c = DataBaseHelper.getInstance(list).queryAllPicture(A, 0);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		byte[] jpeg = Files.readAllBytes(Paths.get(c.getString(c.getColumnIndex("filepath"))));
		c.close();
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

		live.get().findViewById(R.id.touchedview_recordings).performClick();
		Intent recordings = shadowOf(live.get()).getNextStartedActivity();
		assertEquals(AllVideoCheckActivity.class.getName(), recordings.getComponent().getClassName());
		// A is the only camera, so its index is 0.
		assertEquals(0, recordings.getIntExtra("camobj_index", -1));
		live.pause();
		assertFalse(camera(A).isStartVideo());
	}

	/**
	 * With B saved first, row 2 is A. Back must finish with code 2 and A's DID, and must write
	 * ipcam/pic/A.jpg. Passing that result to the list must give A a new Bitmap object, which is
	 * compared by reference.
	 */
	@Test
	public void backSavesTheLastFrameAndTheListShowsIt() throws Exception {
		IpcamClientActivity list = startWith(B, A);
		click(rows(list, R.id.listviewCamera), 2);
		// peek leaves the intent for open to consume, and the same intent is paired with the
		// result later.
		Intent started = shadowOf(list).peekNextStartedActivity();
		var live = open(TouchedViewActivity.class, list);
		TouchedView view = (TouchedView) live.get().findViewById(R.id.touchedview_view);
		waitFor(() -> view.getLastBitmap() != null);
		Bitmap before = camera(A).getBmp();

		live.get().findViewById(R.id.touchedview_back).performClick();
		var shadow = shadowOf(live.get());
		assertTrue(live.get().isFinishing());
		assertEquals(2, shadow.getResultCode());
		assertEquals(A, shadow.getResultIntent().getStringExtra("did"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ipcam/pic/" + A + ".jpg").isFile());
		live.pause().stop().destroy();
		shadowOf(list).receiveResult(started, 2, shadow.getResultIntent());
		waitFor(() -> camera(A).getBmp() != before);
	}

	/**
	 * Seven DIDs give seven rows: the header and six IPC cameras, without the recorder. Rows 1 to
	 * 4 fill windows 0 to 3 in list order, and a fifth camera is refused. Tapping row 1 again
	 * frees window 0 and stops A. Tapping UNKNOWN's row 6 makes it connect again.
	 */
	@Test
	public void fourWindowsPlayTappedCamerasAndRefuseAFifth() throws Exception {
		MoreWindowActivity w = fourWindows(A, B, "DEMO-000004-CAMDD", "DEMO-000005-CAMEE", "DEMO-000006-CAMFF",
				UNKNOWN, NVR);
		ListView rows = rows(w, R.id.listviewCamera1);
		// the pull header and the IPC cameras, not the recorder
		assertEquals(7, rows.getAdapter().getCount());
		for (int i = 1; i <= 4; i++)
			click(rows, i);
		for (int i = 0; i < 4; i++)
			assertSame(IpcamClientActivity.ms_arrCamObjs.get(i), w.m_arrCamObjInTouchedView[i]);
		waitFor(() -> w.m_objLLayout[3].getVisibility() == View.GONE);
		click(rows, 5);
		assertEquals(w.getString(R.string.no_places_player), ShadowToast.getTextOfLatestToast());
		click(rows, 1);
		assertNull(w.m_arrCamObjInTouchedView[0]);
		assertFalse(camera(A).isStartVideo());

		statuses.get(camera(UNKNOWN)).clear();
		click(rows, 6);
		waitFor(() -> reconnected(camera(UNKNOWN)));
	}

	/**
	 * The recorder is not listed, so row 1 is A. A sits at index 1 in ms_arrCamObjs, behind NVR.
	 * Window 1 is empty, so its double tap only asks the user to play a camera.
	 */
	@Test
	public void doubleTapOpensThePlayingWindowOrAsksToPlay() throws Exception {
		MoreWindowActivity w = fourWindows(NVR, A);
		click(rows(w, R.id.listviewCamera1), 1);
		doubleTap(w.m_arrTouchedView[0]);
		Intent live = shadowOf(w).getNextStartedActivity();
		assertEquals(TouchedViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(1, live.getIntExtra("camobj_index", -1));
		doubleTap(w.m_arrTouchedView[1]);
		assertEquals(w.getString(R.string.must_play), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A pull from y 10 to y 400 in one instant sets the header to list_refreshing. The test then
	 * waits for A to reconnect and for the header to fall back to height 0.
	 */
	@Test
	public void sideListSlidesOutAndBackAndPullReconnects() throws Exception {
		MoreWindowActivity w = fourWindows(A);
		View side = w.findViewById(R.id.more_window_line1);
		w.findViewById(R.id.btn_come_back).performClick();
		assertEquals(View.GONE, side.getVisibility());
		w.findViewById(R.id.btn_come_back).performClick();
		assertEquals(View.VISIBLE, side.getVisibility());

		statuses.get(camera(A)).clear();
		ListView rows = rows(w, R.id.listviewCamera1);
		// The later checks rely on position 0 giving back the same header view the list shows.
		TextView header = (TextView) rows.getAdapter().getView(0, null, rows);
		long t = SystemClock.uptimeMillis();
		rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(w.getString(R.string.list_refreshing), header.getText());
		waitFor(() -> reconnected(camera(A)) && header.getLayoutParams().height == 0);
	}

	/**
	 * The window is the only built controller, so it is built.get(0). Idling the main looper lets
	 * each broadcast reach its receiver before the checks run.
	 */
	@Test
	public void homeKeyAndScreenOffStopAllVideo() throws Exception {
		MoreWindowActivity w = fourWindows(A, B);
		click(rows(w, R.id.listviewCamera1), 1);
		click(rows(w, R.id.listviewCamera1), 2);
		assertTrue(camera(A).isStartVideo() && camera(B).isStartVideo());
		w.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(camera(A).isStartVideo() || camera(B).isStartVideo());

		ActivityController<?> c = built.get(0);
		c.pause().stop().restart().start().resume();
		assertTrue(camera(A).isStartVideo() && camera(B).isStartVideo());
		w.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(camera(A).isStartVideo() || camera(B).isStartVideo());
	}

	/**
	 * Row 1 is the recorder, and its channel screen starts all channels. Row 2, channel index 1,
	 * toggles that channel alone: off, on, then off. Its window's double tap still opens the live
	 * view titled with the DID and Channel2, which plays channel 1 while channel 0 stops.
	 */
	@Test
	public void recorderChannelsStartStopAndOpenTheLiveViewOfOne() throws Exception {
		IpcamClientActivity list = startWith(NVR, A);
		click(rows(list, R.id.listviewCamera), 1);
		MoreChannelViewActivity m = open(MoreChannelViewActivity.class, list).get();
		CamObj[] channels = camera(NVR).m_nvrChannelObj;
		ListView rows = rows(m, R.id.listviewCamera1);
		assertEquals(5, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(4, null, rows);
		assertEquals("Channel4", ((TextView) row.findViewById(R.id.morechannelcameraDevName)).getText());
		assertEquals("Online", ((TextView) row.findViewById(R.id.morechannelcameraStatus)).getText());

		click(rows, 2);
		assertFalse(channels[1].isStartVideo());
		assertTrue(channels[0].isStartVideo() && channels[2].isStartVideo());
		click(rows, 2);
		assertTrue(channels[1].isStartVideo());
		click(rows, 2);

		doubleTap(m.m_arrTouchedView[1]);
		var live = open(TouchedViewActivity.class, m);
		assertEquals(NVR + " Channel2", ((TextView) live.get().findViewById(R.id.touchedview_title)).getText());
		TouchedView view = (TouchedView) live.get().findViewById(R.id.touchedview_view);
		waitFor(() -> view.getLastBitmap() != null);
		assertTrue(channels[1].isStartVideo());
		assertFalse(channels[0].isStartVideo());
	}

	/**
	 * System.out is restored in finally, so a failure cannot leave it captured. (?s) lets the dots
	 * span newlines, and "off" must be printed before "on".
	 */
	@Test
	public void screenObserverSamplePrintsScreenOffAndOn() {
		ActivityController<ScreenObserverActivity> c = Robolectric.buildActivity(ScreenObserverActivity.class).setup();
		built.add(c);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			c.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			c.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().matches("(?s).*screen is off.*screen is on.*"));
	}
}
