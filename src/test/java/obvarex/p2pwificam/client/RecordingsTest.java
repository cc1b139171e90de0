/*
 * Tests the recordings list, the calendar that narrows it and the playback screen. open saves one
 * camera, starts the app and builds AllVideoCheckActivity for index 0. calendar presses the date
 * button, builds the started CalendarActivity into the calendar field and returns its dialog; pick
 * then sets a day and a type there and presses OK. row and days build the expected texts from the
 * current date, so the checks hold on any day. Every activity built goes into built and is
 * destroyed after the test, newest first.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.calendar.CalendarActivity;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;

/** A camera's or recorder's recordings, the calendar that picks them, and their playback. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest extends AppTestBase {
	private final List<ActivityController<?>> built = new ArrayList<>();
	/**
	 * Taken once when the test object is made; days and the month checks read it.
	 */
	private final Calendar now = Calendar.getInstance();

	@After
	public void destroyBuilt() {
		// Reversed so each screen is destroyed before the one that opened it.
		Collections.reverse(built);
		for (ActivityController<?> c : built)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
	}

	private <T extends Activity> T build(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		built.add(c);
		return c.get();
	}

	/**
	 * Reads the launch from the application's shadow rather than from one activity, so it finds
	 * intents whichever built activity started them.
	 */
	private <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return build(cls, intent);
	}

	/** The live view's recordings button, for the only camera. */
	private AllVideoCheckActivity open(String did, String user, String pwd) throws Exception {
		// Waits for status 11 before the list is built. Index 0 is right because this camera is
		// the only one.
		saveCamera("Cam", did, user, pwd);
		startApp();
		waitFor(() -> camera(did).getStatus() == 11);
		return build(AllVideoCheckActivity.class, new Intent().putExtra("camobj_index", 0));
	}

	private static String rows(AllVideoCheckActivity list) {
		layout(list.getWindow().getDecorView());
		return texts(list.findViewById(R.id.loaded_act_listview));
	}

	/**
	 * Builds the expected row text: file name, time, length and type label, separated by "|". Day
	 * 0 means today; otherwise it is that day in the month monthsBack ago. For example, row(1, 8,
	 * 0, "19:20:00", 7, true) gives yyyyMM08_192000_A.h264|19:20:00|00:00:07|Alarm recording|,
	 * where yyyyMM is last month.
	 */
	private static String row(int monthsBack, int day, int ch, String time, int len, boolean alarm) {
		Calendar c = Calendar.getInstance();
		if (day > 0) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -monthsBack);
			c.set(Calendar.DAY_OF_MONTH, day);
		}
		return String.format("%1$tY%1$tm%1$td_%2$s_%3$s.h264|%4$s|00:00:%5$02d|%6$s recording|", c,
				time.replace(":", ""), alarm ? "A" : "P", time, len, alarm ? "Alarm" : "Plan");
	}

	/**
	 * Days come out sorted and without repeats, with the month counted from 1 in two digits.
	 * days(22, 5) ends in "5, 22", and a day given twice appears once.
	 */
	private String days(int... days) {
		TreeSet<Integer> set = new TreeSet<>();
		for (int d : days)
			set.add(d);
		return String.format("Days with recordings in %d-%02d: ", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)
				+ set.toString().replaceAll("[\\[\\]]", "");
	}

	private CalendarActivity calendar;

	/** Opens the calendar (date button, or a recorder's channel from the popup) and returns its DateDialog. */
	private Dialog calendar(AllVideoCheckActivity list, int recorderChannel) {
		list.findViewById(R.id.datesearch).performClick();
		// recorderChannel 0 skips the popup. Values 1 to 4 pick recordchannel1 to recordchannel4;
		// the array's slot 0 is only padding.
		if (recorderChannel > 0)
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(new int[] { 0, R.id.recordchannel1, R.id.recordchannel2, R.id.recordchannel3,
							R.id.recordchannel4 }[recorderChannel]).performClick();
		calendar = next(CalendarActivity.class);
		return ShadowDialog.getLatestDialog();
	}

	/** A day (monthsBack months ago; 0: none picked) and a type (0 plan, 1 alarm, 2 all), then OK. */
	private void pick(Dialog dialog, int monthsBack, int day, int type) throws Exception {
		if (day > 0) {
			CalendarView view = (CalendarView) dialog.findViewById(R.id.calendarView1);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -monthsBack);
			c.set(Calendar.DAY_OF_MONTH, day);
			// setDate only moves the view. The date listener is then called by hand through the
			// private mDelegate and mOnDateChangeListener fields, and the spinner's listener the
			// same way, so the activity sees both choices as if they were tapped.
			view.setDate(c.getTimeInMillis());
			Object delegate = field(CalendarView.class, view, "mDelegate");
			((CalendarView.OnDateChangeListener) field(delegate.getClass(), delegate, "mOnDateChangeListener"))
					.onSelectedDayChange(view, c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
		}
		Spinner spinner = (Spinner) dialog.findViewById(R.id.record_search_type);
		spinner.setSelection(type);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, type, type);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Walks up from cls because the field may be declared in a superclass of the object's runtime
	 * class. Throws NoSuchFieldException when no class declares it.
	 */
	private static Object field(Class<?> cls, Object obj, String name) throws Exception {
		for (; cls != null; cls = cls.getSuperclass())
			try {
				Field f = cls.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// in a superclass
			}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Camera B shows today's plan recording at first. Last month's 8th has no plan recording, so
	 * type 0 closes the calendar with "No recordings" and hides the list. Type 1 on the same day
	 * then shows the alarm recording.
	 */
	@Test
	public void aCamerasRecordingsByDayAndType() throws Exception {
		AllVideoCheckActivity list = open("DEMO-000002-CAMBB", "admin", "");
		String today = row(0, 0, 0, "07:45:00", 5, false);
		waitFor(() -> rows(list).equals(today));

		// last month's 8th holds an alarm recording only
		Dialog dialog = calendar(list, 0);
		assertEquals(days(now.get(Calendar.DAY_OF_MONTH)),
				((TextView) calendar.findViewById(R.id.calendar_rec_days)).getText().toString());
		pick(dialog, 1, 8, 0);
		waitFor(() -> calendar.isFinishing());
		assertEquals("No recordings", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.findViewById(R.id.loaded_act_listview).getVisibility());

		pick(calendar(list, 0), 1, 8, 1);
		String alarm = row(1, 8, 0, "19:20:00", 7, true);
		waitFor(() -> rows(list).equals(alarm));

		// opened again: the last pick is shown; Cancel leaves the list
		dialog = calendar(list, 0);
		Calendar shown = Calendar.getInstance();
		shown.setTimeInMillis(((CalendarView) dialog.findViewById(R.id.calendarView1)).getDate());
		assertEquals(8, shown.get(Calendar.DAY_OF_MONTH));
		// This is last month with wrap-around: a run in January expects 11, which is December.
		assertEquals((now.get(Calendar.MONTH) + 11) % 12, shown.get(Calendar.MONTH));
		assertEquals(1, ((Spinner) dialog.findViewById(R.id.record_search_type)).getSelectedItemPosition());
		dialog.findViewById(R.id.btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calendar.isFinishing());
		assertEquals(alarm, rows(list));
	}

	/**
	 * The date button first offers the recorder's four channels. Channel 2 lists today and the
	 * 22nd, and type 2 on last month's 12th shows one alarm recording.
	 */
	@Test
	public void aRecorderChannelsRecordings() throws Exception {
		AllVideoCheckActivity list = open("DEMO-000003-NVRCC", "admin", "888888");
		list.findViewById(R.id.datesearch).performClick();
		assertEquals("Channel1|Channel2|Channel3|Channel4|",
				texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
		Dialog dialog = calendar(list, 2);
		waitFor(() -> days(now.get(Calendar.DAY_OF_MONTH), 22).equals(
				((TextView) calendar.findViewById(R.id.calendar_rec_days)).getText().toString()));
		pick(dialog, 1, 12, 2);
		waitFor(() -> rows(list).equals(row(1, 12, 1, "09:00:00", 7, true)));
	}

	/**
	 * Uses camera A with no day picked and type 2. The first row, today's 8-second recording, is
	 * the one played.
	 */
	@Test
	public void playbackThroughTheList() throws Exception {
		AllVideoCheckActivity list = open("DEMO-000001-CAMAA", "admin", "123456");
		waitFor(() -> !rows(list).isEmpty());
		pick(calendar(list, 0), 0, 0, 2);
		waitFor(() -> calendar.isFinishing());
		// the day asked for without a pick is kept with its month counted from 1, as a picked one
		assertEquals(now.get(Calendar.MONTH) + 1,
				RuntimeEnvironment.getApplication().getSharedPreferences("selectdate", 0).getInt("DEMO-000001-CAMAAmonth", 0));
		int n = camera("DEMO-000001-CAMAA").getRecFileInfoList().size();
		List<Long> seconds = Collections.synchronizedList(new ArrayList<>());
		camera("DEMO-000001-CAMAA").regAVListener(new Frames(seconds));

		click((ListView) list.findViewById(R.id.loaded_act_listview), 0);
		VideoPlayBackActivity play = next(VideoPlayBackActivity.class);
		TextView time = (TextView) play.findViewById(R.id.currenttime);
		SeekBar bar = (SeekBar) play.findViewById(R.id.progressBar1);
		assertEquals(row(0, 0, 0, "08:00:00", 8, false).split("\\|")[0], ((TextView) play.findViewById(R.id.takevideo_title)).getText());
		assertEquals("00:00:08", ((TextView) play.findViewById(R.id.sumtime)).getText());
		shadowOf(Looper.getMainLooper()).idle();
		// Records where the player starts after the first idle. idleFor then advances the looper
		// clock by two seconds, so the shown time must read two seconds more.
		int start = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(String.format("00:00:%02d", start + 2), time.getText());

		// pause and play: the file goes on from the second shown
		play.findViewById(R.id.btn_play).performClick();
		// Cleared between pause and play so the first second recorded belongs to the resumed
		// stream.
		seconds.clear();
		play.findViewById(R.id.btn_play).performClick();
		waitFor(() -> !seconds.isEmpty());
		assertEquals(start + 2, (long) seconds.get(0));

		// dragged to 7 s: it plays from there and stops at the end of the file
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(7);
		seconds.clear();
		drag.onStopTrackingTouch(bar);
		// Time and bar back at zero mean the file ran to its end. The first frame after the drag
		// must carry second 7.
		waitFor(() -> time.getText().equals("00:00:00") && bar.getProgress() == 0);
		assertEquals(7, (long) seconds.get(0));

		play.findViewById(R.id.btn_left).performClick();
		assertEquals("This is the first recording", ShadowToast.getTextOfLatestToast());
		// Right moves the list's highlight one row at a time from row 0. One more press at the
		// last row only shows a toast.
		for (int i = 1; i < n; i++) {
			play.findViewById(R.id.btn_right).performClick();
			assertEquals(i, selected(list));
		}
		play.findViewById(R.id.btn_right).performClick();
		assertEquals("This is the last recording", ShadowToast.getTextOfLatestToast());
		assertEquals(n - 1, selected(list));

		play.findViewById(R.id.btn_play).performClick();
		// Injects a type-256 message for A through the SDK's private static emit method. While
		// playing, it must bring up the Disconnected toast and show the progress view.
		Method emit = SEP2P_AppSDK.class.getDeclaredMethod("emit", String.class, int.class, byte[].class);
		emit.setAccessible(true);
		emit.invoke(null, "DEMO-000001-CAMAA", 256, new byte[] { 4, 0, 0, 0 });
		waitFor(() -> "Disconnected".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, play.findViewById(R.id.playbackprogress).getVisibility());

		// opened without a camera: nothing plays and the buttons do nothing
		VideoPlayBackActivity none = build(VideoPlayBackActivity.class, new Intent().putExtra("recmovieInfos",
				new ArrayList<>(camera("DEMO-000001-CAMAA").getRecFileInfoList())));
		none.findViewById(R.id.btn_right).performClick();
		assertEquals("", ((TextView) none.findViewById(R.id.takevideo_title)).getText().toString());
	}

	/**
	 * Finds the child row drawn in 0xFF9CC8F0; the last match wins, and -1 means none. The child
	 * index equals the row's position while the first row is the first child.
	 */
	private static int selected(AllVideoCheckActivity list) {
		layout(list.getWindow().getDecorView());
		ListView rows = (ListView) list.findViewById(R.id.loaded_act_listview);
		int found = -1;
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) rows.getChildAt(i).getBackground()).getColor() == 0xFF9CC8F0)
				found = i;
		return found;
	}

	/** The stream's own seconds, as the playback frames carry them. */
	private static class Frames implements IAVListener {
		final List<Long> seconds;

		Frames(List<Long> seconds) {
			this.seconds = seconds;
		}

		/**
		 * Collects nElapsedSec from each frame. The test hands it a synchronized list so the
		 * checks can read it while frames are added.
		 */
		public void updateFrameTimestamp(Object obj, long nElapsedSec, long nTimestamp, int nRawDataSize) {
			seconds.add(nElapsedSec);
		}

		public void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData) {
		}

		public void updateFrameInfo(Object obj, int w, int h) {
		}

		public void updateBmpFrame(Object obj, byte[] data, Bitmap bmp) {
		}
	}
}
