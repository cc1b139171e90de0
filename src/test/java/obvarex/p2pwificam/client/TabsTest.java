/*
 * Exercises MainActivity's tab bar and the screens behind its tabs. press dispatches a bare
 * ACTION_DOWN to a tab's layout, which is all it takes to switch tabs. next consumes the intent
 * MainActivity started and builds that activity, which the test then destroys itself. rows lays
 * out a tab and joins its list's texts. Cameras, pictures and videos are set up beforehand through
 * saveCamera, the database and files in external storage, and each test checks what the tab and
 * the screens it opens show.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.example.samplesep2p_appsdk.TestActivity;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.other.AllRemoteCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The tab bar and the alarm, pictures and video tabs with the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestBase {
	private static final String A = "DEMO-000001-CAMAA";

	private void press(int layoutId) {
		main.get().findViewById(layoutId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private <T extends Activity> ActivityController<T> next(Class<T> cls) {
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private String rows(Activity tab, int listId) {
		layout(tab.getWindow().getDecorView());
		return texts(tab.findViewById(listId));
	}

	/**
	 * Presses alarm, pictures, videos, about and then the camera list, which starts out selected.
	 * After each press the container holds just that tab's window. The pressed tab shows its on
	 * drawable and 0xff3cc09f text, and the tab pressed before it goes back to off and 0xffc0c0c0.
	 */
	@Test
	public void eachTabShowsItsScreenAndMovesTheHighlight() {
		startApp();
		int[] layouts = { R.id.main_layout_vidicon, R.id.main_layout_alarm, R.id.main_layout_pic, R.id.main_layout_vid, R.id.main_layout_about };
		int[] imgs = { R.id.main_img_vidicon, R.id.main_img_alarm, R.id.main_img_picture, R.id.main_img_vid, R.id.main_img_about };
		int[] tvs = { R.id.main_tv_vidicon, R.id.main_tv_alarm, R.id.main_tv_picture, R.id.main_tv_vid, R.id.main_tv_about };
		int[] on = { R.drawable.vidicon_bottom_no, R.drawable.main_alarm_no, R.drawable.pict_press, R.drawable.vedio_press, R.drawable.about_press };
		int[] off = { R.drawable.vidicon_bottom, R.drawable.main_alarm, R.drawable.main_picture, R.drawable.main_video, R.drawable.about };
		String[] tabs = { "IpcamClientActivity", "AlarmActivity", "PictureActivity", "VideoActivity", "MoreInformationActivity" };
		int prev = 0;
		for (int k : new int[] { 1, 2, 3, 4, 0 }) {
			press(layouts[k]);
			ViewGroup container = (ViewGroup) main.get().findViewById(R.id.container);
			assertEquals(1, container.getChildCount());
			assertSame(tab(tabs[k]).getWindow().getDecorView(), container.getChildAt(0));
			// Each pair is a tab index and 1 if that tab should be highlighted.
			for (int[] state : new int[][] { { k, 1 }, { prev, 0 } }) {
				int i = state[0];
				ImageView img = (ImageView) main.get().findViewById(imgs[i]);
				assertEquals((state[1] == 1 ? on : off)[i], shadowOf(img.getDrawable()).getCreatedFromResId());
				assertEquals(state[1] == 1 ? 0xff3cc09f : 0xffc0c0c0, ((TextView) main.get().findViewById(tvs[i])).getCurrentTextColor());
			}
			prev = k;
		}
		// In the default locale the about label is not 10 sp.
		assertNotEquals(sp(10), ((TextView) main.get().findViewById(R.id.main_tv_about)).getTextSize(), 0.01);
	}

	/**
	 * getTextSize returns pixels, so expected sizes are converted through the app's display
	 * metrics.
	 */
	private static float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
	}

	/**
	 * With French resources the about label is exactly 10 sp, within 0.01 px.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void frenchShrinksTheAboutLabel() {
		startApp();
		assertEquals(sp(10), ((TextView) main.get().findViewById(R.id.main_tv_about)).getTextSize(), 0.01);
	}

	/**
	 * Both cameras are first listed with their alarm on. Through the camera list, A's alarm is
	 * turned off and A is renamed, the second camera is deleted and the recorder is added. Back on
	 * the alarm tab, the rows must follow all three changes.
	 */
	@Test
	public void alarmTabShowsEachSettingAndFollowsTheCameraList() throws Exception {
		saveCamera("Front door", A, "admin", "123456");
		saveCamera("Garden", "DEMO-000002-CAMBB", "admin", "");
		IpcamClientActivity list = startApp();
		press(R.id.main_layout_alarm);
		Activity alarm = tab("AlarmActivity");
		waitFor(() -> rows(alarm, R.id.tab_listview).equals(
				"Front door|" + A + "|Online|Alarm: on|Garden|DEMO-000002-CAMBB|Online|Alarm: on|"));
		press(R.id.main_layout_vidicon);

		// the row's settings button: the alarm off and a new name
		list.showSetting(0);
		ActivityController<EditCameraActivity> edit = next(EditCameraActivity.class);
		((CheckBox) edit.get().findViewById(R.id.cbx_baojing)).setChecked(false);
		((EditText) edit.get().findViewById(R.id.editDevName1)).setText("Porch");
		edit.get().findViewById(R.id.done).performClick();
		// the second camera checked and deleted
		ListView cams = (ListView) list.findViewById(R.id.listviewCamera);
		// This is a row view made from the adapter, not one on screen. Clicking its check box
		// still marks the second camera for the delete.
		cams.getAdapter().getView(2, null, cams).findViewById(R.id.list_item_check).performClick();
		list.findViewById(R.id.main_delete_camera).performClick();
		// The confirmation dialog's positive button carries out the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// a camera added
		click(cams, 0);
		ActivityController<AddCameraActivity> add = next(AddCameraActivity.class);
		((EditText) add.get().findViewById(R.id.editDevName1)).setText("Yard");
		((EditText) add.get().findViewById(R.id.editDID1)).setText("DEMO-000003-NVRCC");
		((EditText) add.get().findViewById(R.id.editUser1)).setText("admin");
		((EditText) add.get().findViewById(R.id.editPwd1)).setText("888888");
		add.get().findViewById(R.id.done).performClick();
		// Idles the main looper so queued work from the edits runs before the alarm tab is shown.
		shadowOf(Looper.getMainLooper()).idle();

		press(R.id.main_layout_alarm);
		waitFor(() -> rows(alarm, R.id.tab_listview).equals(
				"Porch|" + A + "|Online|Alarm: off|Yard|DEMO-000003-NVRCC|Online|Alarm: on|"));
		edit.destroy();
		add.destroy();
	}

	/**
	 * Writes a 64 by 48 JPEG at the given path under external storage, making its folders first.
	 */
	private static File jpeg(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * Adds three picture rows for A, the second pointing at no file. The channel screen counts 2
	 * with a thumbnail and the table is left with 2 rows. The grid opened from it shows 2
	 * pictures, and tapping the second opens the large view.
	 */
	@Test
	public void picturesTabOpensAChannelsPictures() throws Exception {
		saveCamera("Front door", A, "admin", "123456");
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.addVideoOrPicture(A, jpeg("a.jpg").getPath(), "picture", 0);
		db.addVideoOrPicture(A, "/gone/b.jpg", "picture", 0);
		db.addVideoOrPicture(A, jpeg("c.jpg").getPath(), "picture", 0);
		startApp();
		press(R.id.main_layout_pic);
		click((ListView) tab("PictureActivity").findViewById(R.id.tab_listview), 0);
		ActivityController<ChannelPicActivity> channels = next(ChannelPicActivity.class);
		ListView rows = (ListView) channels.get().findViewById(R.id.localchannelpic_listview);
		waitFor(() -> rows(channels.get(), R.id.localchannelpic_listview).equals("Channel_1|(2)|"));
		assertTrue(rows.getChildAt(0).findViewById(R.id.pic).getBackground() instanceof BitmapDrawable);
		// The row whose file is gone has been removed from the table by now.
		android.database.Cursor left = db.queryAllPicture(A, 0);
		assertEquals(2, left.getCount());
		left.close();

		click(rows, 0);
		ActivityController<LocalPictureListActivity> pics = next(LocalPictureListActivity.class);
		GridView grid = (GridView) pics.get().findViewById(R.id.local_pic_grid);
		waitFor(() -> grid.getCount() == 2);
		grid.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, pics.get().findViewById(R.id.local_pic_big).getVisibility());
		pics.pause().stop().destroy();
		channels.pause().stop().destroy();
	}

	@Test
	public void videoTabOpensAChannelsVideosInThePlayer() throws Exception {
		saveCamera("Front door", A, "admin", "123456");
		startApp();
		press(R.id.main_layout_vid);
		click((ListView) tab("VideoActivity").findViewById(R.id.tab_listview), 0);
		ActivityController<ChannelVideoActivity> channels = next(ChannelVideoActivity.class);
		// No files exist yet, so the channel screen first shows "No recordings".
		waitFor(() -> "No recordings".equals(ShadowToast.getTextOfLatestToast()));

		File dir = new File(Environment.getExternalStorageDirectory(), "IPcamer/video");
		// Two of A's files and one of another camera's, 2048 bytes each.
		for (String name : new String[] { A + "!rec0.mp4", A + "!late0.mp4", "DEMO-000002-CAMBB!x0.mp4" })
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(new byte[2048]);
			}
		// resumed twice before the first load runs: each file counts once and no loading dialog stays
		List<Runnable> loads = new ArrayList<>();
		// Queues the AsyncTasks instead of running them, so both resumes start their loads before
		// either runs. Restoring the executor before running them keeps later tasks normal.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		channels.pause().resume().pause().resume();
		ShadowPausedAsyncTask.overrideExecutor(null);
		loads.forEach(Runnable::run);
		// Only A's two files count, each once despite the two loads.
		waitFor(() -> rows(channels.get(), R.id.localchannelvideo_listview).startsWith("Channel_1|(2)|"));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));

		click((ListView) channels.get().findViewById(R.id.localchannelvideo_listview), 0);
		ActivityController<AllRemoteCheckActivity> videos = next(AllRemoteCheckActivity.class);
		String shown = rows(videos.get(), R.id.remote_listview);
		// Each row shows the file name, its size as 2KB, three spaces and a yyyy-MM-dd HH:mm:ss
		// stamp. The two files may come in either order.
		assertTrue(shown, shown.matches(".*(rec0|late0)\\.mp4\\|2KB   \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|.*"));
		assertEquals(2, ((ListView) videos.get().findViewById(R.id.remote_listview)).getCount());
		click((ListView) videos.get().findViewById(R.id.remote_listview), 0);
		// Playback goes to the system player: an ACTION_VIEW intent typed video/mp4 for one of A's
		// files in the folder.
		Intent play = shadowOf(videos.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertTrue(play.getData().getPath().startsWith(dir.getPath() + "/" + A + "!"));
		videos.pause().stop().destroy();
		channels.pause().stop().destroy();
	}

	/**
	 * The sample TestActivity's layout must show the text "Videos".
	 */
	@Test
	public void testActivityShowsItsLayout() {
		ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).setup();
		assertTrue(texts(test.get().getWindow().getDecorView()).contains("Videos|"));
		test.pause().stop().destroy();
	}
}
