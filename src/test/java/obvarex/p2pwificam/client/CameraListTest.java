/*
 * Tests the camera list tab end to end. start() launches the app and keeps the tab and its
 * XListView. row() lays the window out and maps adapter positions, with the header at 0, to child
 * views. Each test saves cameras to the database first, then waits for the connections through
 * waitFor. Screens the tab starts are built from their intents with open() and closed with end().
 * db() reads the saved cameras back as "name did;" text to check what survives.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.p2p.SEP2P_AppSDK;

import fisotech.p2pwificam.client.R;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.listview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The camera list tab (IpcamClientActivity) inside MainActivity, on the real database and the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends AppTestBase {
	static final String A = "DEMO-000001-CAMAA", B = "DEMO-000002-CAMBB";
	IpcamClientActivity tab;
	XListView rows;

	@Test
	public void startShowsEachSavedCameraWithItsSnapshotThenItsLastLiveFrame() throws Exception {
		saveCamera("Door", A, "admin", "123456");
		saveCamera("Yard", B, "admin", "");
		start();
		// Both cameras need a snapshot before the rows are checked. Row i shows camera i - 1 of
		// ms_arrCamObjs.
		waitFor(() -> camera(A).getBmp() != null && camera(B).getBmp() != null);
		for (int i = 1; i <= 2; i++) {
			CamObj cam = IpcamClientActivity.ms_arrCamObjs.get(i - 1);
			assertEquals(i == 1 ? "Door" : "Yard", text(row(i), R.id.list_item_name));
			assertEquals(cam.getDid(), text(row(i), R.id.list_item_did));
			assertEquals(tab.getString(R.string.pppp_status_online), text(row(i), R.id.list_item_status));
			// The row holds the camera's own bitmap object, not an equal one.
			assertSame(cam.getBmp(), image(i));
		}
		Bitmap snapshot = camera(A).getBmp();
		click(rows, 1);
		// Tapping row 1 launches the live view from MainActivity, since the tab runs inside it.
		ActivityController<TouchedViewActivity> c = open(main.get(), TouchedViewActivity.class);
		TouchedView view = (TouchedView) c.get().findViewById(R.id.touchedview_view);
		waitFor(() -> view.getLastBitmap() != null);
		// Back in the live view sets the result intent that is read out below and passed on with
		// request and result code 2.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// as the system does: the result goes to the group with the tab's id (Robolectric's receiveResult loses the id)
		ReflectionHelpers.callInstanceMethod(main.get(), "dispatchActivityResult", from(String.class, "IpcamClientActivity"),
				from(int.class, 2), from(int.class, 2), from(Intent.class, shadowOf(c.get()).getResultIntent()),
				from(ComponentCaller.class, null), from(String.class, "result"));
		end(c);
		// Passes only once the live view's frame has replaced camera A's snapshot and row 1 shows
		// that new bitmap.
		waitFor(() -> camera(A).getBmp() != snapshot && image(1) == camera(A).getBmp());
	}

	@Test
	public void addCameraChecksItsFieldsAndKeepsTheNewCamera() throws Exception {
		saveCamera("Door", A, "admin", "123456");
		start();
		// another installed app's broadcast adds nothing
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		// createPackageContext needs an installed package, so the other app is registered with the
		// package manager first.
		shadowOf(tab.getPackageManager()).installPackage(other);
		Intent forged = new Intent("object.ipcam.client.camerainforeceiver").putExtra("camera_option", 1)
				.putExtra("camera_name", "Yard").putExtra("cameraid", B).putExtra("camera_user", "admin");
		tab.createPackageContext("com.other.app", 0).sendBroadcast(forged);
		// Drains the looper, so a receiver that did act would have done so before the database is
		// read.
		waitFor(() -> true);
		assertEquals("Door " + A + ";", db());
		ActivityController<AddCameraActivity> c = add();
		// Opened from the footer, the add screen gets index -1, meaning no listed camera.
		assertEquals(-1, c.get().getIntent().getIntExtra("camobj_index", 0));
		// Each of the next three tries leaves out one of name, ID and user, and gets that field's
		// toast. An empty password is accepted later for Yard.
		fill(c.get(), "", B, "admin", "", R.id.done);
		assertToast(R.string.input_camera_name);
		fill(c.get(), "Yard", "", "admin", "", R.id.done);
		assertToast(R.string.input_camera_id);
		fill(c.get(), "Yard", B, "", "", R.id.done);
		assertToast(R.string.input_camera_user);
		// A second camera with A's DID is refused, and no new entry appears in the database or in
		// ms_arrCamObjs.
		fill(c.get(), "Copy", A, "admin", "123456", R.id.done);
		waitFor(() -> true);
		assertToast(R.string.double_did_show);
		assertEquals("Door " + A + ";", db());
		assertEquals(1, IpcamClientActivity.ms_arrCamObjs.size());
		end(c);
		c = add();
		fill(c.get(), "Yard", B, "admin", "", R.id.done);
		end(c);
		waitFor(() -> camera(B) != null && camera(B).getStatus() == 11);
		assertEquals("Yard", text(row(2), R.id.list_item_name));
		// Tears the app down and clears its statics as a new process would. The second start then
		// reads both cameras back from the database.
		main.pause().stop().destroy();
		resetProcess();
		start();
		waitFor(() -> camera(B) != null && camera(B).getStatus() == 11);
		assertEquals("Door " + A + ";Yard " + B + ";", db());
	}

	@Test
	public void editSavesShowsAndReconnectsKeepsTheAlarmAndOpensDeviceInfo() throws Exception {
		saveCamera("Door", A, "admin", "123456");
		start();
		waitFor(() -> camera(A).getBmp() != null);
		// Listens before the edit, so the reconnect's first status, 0, is recorded along with the
		// later 11.
		List<Integer> statuses = statuses(camera(A));
		ActivityController<EditCameraActivity> c = edit(1);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.advanceLine).getVisibility());
		alarm(c).setChecked(false);
		// Changes the name and DID of the same entry, so the database afterwards holds one row,
		// not two.
		fill(c.get(), "Porch", B, "admin", "", R.id.done);
		end(c);
		waitFor(() -> statuses.contains(11));
		assertEquals(0, (int) statuses.get(0));
		assertEquals("Porch " + B + ";", db());
		assertEquals("Porch", text(row(1), R.id.list_item_name));
		assertEquals(B, text(row(1), R.id.list_item_did));
		c = edit(1);
		assertFalse(alarm(c).isChecked());
		alarm(c).setChecked(true);
		c.get().findViewById(R.id.advancedSetting).performClick();
		// Device info is started by the edit screen itself, so open() reads that screen's
		// launches.
		ActivityController<DeviceInfoActivity> d = open(c.get(), DeviceInfoActivity.class);
		// Ending the edit screen without pressing done still keeps the alarm box checked, as the
		// next edit shows.
		end(c);
		View info = d.get().getWindow().getDecorView();
		assertEquals("1.2.3.6", text(info, R.id.firmTextVer));
		assertEquals("2.1.0.5", text(info, R.id.p2pTextVer));
		assertEquals("2024-06-02 14:12:00", text(info, R.id.p2pvertime));
		end(d);
		c = edit(1);
		assertTrue(alarm(c).isChecked());
		end(c);
	}

	@Test
	public void editOfAnOfflineOrUnlistedCameraHidesTheAdvancedButton() throws Exception {
		saveCamera("Door", A, "admin", "wrong");
		start();
		// With a wrong password the status becomes 8. Editing such a camera hides the advanced row
		// and shows a prompt.
		waitFor(() -> camera(A).getStatus() == 8);
		ActivityController<EditCameraActivity> c = edit(1);
		assertEquals(View.GONE, c.get().findViewById(R.id.advanceLine).getVisibility());
		assertToast(R.string.main_setting_prompt);
		end(c);
		// opened for no listed camera: empty fields, no advanced row
		c = Robolectric.buildActivity(EditCameraActivity.class, new Intent().putExtra("camobj_index", -1)).setup();
		assertEquals(View.GONE, c.get().findViewById(R.id.advanceLine).getVisibility());
		assertEquals("", text(c.get().getWindow().getDecorView(), R.id.editDID1));
		end(c);
	}

	@Test
	public void deleteRemovesTheCheckedCamerasAfterAsking() throws Exception {
		saveCamera("Door", A, "admin", "123456");
		saveCamera("Yard", B, "admin", "");
		start();
		waitFor(() -> online(A) && online(B));
		// Nothing is checked after start. Delete with no selection only shows a toast and opens no
		// dialog.
		assertFalse(checked(1) || checked(2));
		tab.findViewById(R.id.main_delete_camera).performClick();
		assertToast(R.string.select_del_device);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tab.findViewById(R.id.main_selectall).performClick();
		assertTrue(checked(1) && checked(2));
		// Select-reverse inverts each box, so it clears both after select-all.
		tab.findViewById(R.id.main_selectreverse).performClick();
		assertFalse(checked(1) || checked(2));
		row(2).findViewById(R.id.list_item_check).performClick();
		deleteAndConfirm();
		assertNull(camera(B));
		assertEquals("Door " + A + ";", db());
		// Removing B also disconnects it in the SDK, while A stays connected.
		waitFor(() -> !online(B));
		assertTrue(online(A));
		tab.findViewById(R.id.main_selectall).performClick();
		deleteAndConfirm();
		assertEquals(0, IpcamClientActivity.ms_arrCamObjs.size());
		assertEquals("", db());
		// With no cameras left, delete asks the user to add one instead.
		tab.findViewById(R.id.main_delete_camera).performClick();
		assertToast(R.string.main_plea_addcam);
	}

	@Test
	public void pullingTheListDownReconnectsEveryCamera() throws Exception {
		saveCamera("Door", A, "admin", "123456");
		saveCamera("Yard", B, "admin", "");
		start();
		waitFor(() -> online(A) && online(B));
		// Adapter position 0 returns the XListView header view itself, whose height is 0 again
		// after stopRefresh() runs.
		View header = rows.getAdapter().getView(0, null, rows);
		for (int i = 0; i < 2; i++) {
			pull();
			// Each pull must first drop both connections, then restore them and close the header.
			waitFor(() -> !online(A) && !online(B));
			waitFor(() -> online(A) && online(B) && header.getLayoutParams().height == 0);
		}
		// Across start and both refreshes, exactly one service start is recorded, and it is for
		// CallbackService.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CallbackService.class.getName(), service.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void menuAsksToExitAndTwoBackPressesHideTheApp() throws Exception {
		saveCamera("Door", A, "admin", "123456");
		start();
		key(KeyEvent.KEYCODE_BACK);
		assertToast(R.string.main_show_back);
		// Counts the toasts so that the late press below can be shown to add exactly one.
		int toasts = ShadowToast.shownToastCount();
		// as if that press came 4 s ago: the next one is late, shows the toast again and starts a new window
		ReflectionHelpers.setField(tab, "timeOne", (int) (System.currentTimeMillis() / 1000) - 4);
		key(KeyEvent.KEYCODE_BACK);
		waitFor(() -> true);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertToast(R.string.main_show_back);
		assertFalse(shadowOf(main.get()).isTaskMovedToBack());
		// A press within the window moves the task to the back.
		key(KeyEvent.KEYCODE_BACK);
		waitFor(() -> true);
		assertTrue(shadowOf(main.get()).isTaskMovedToBack());
		shadowOf(tab).setParent(main.get()); // Robolectric's getParent() of an embedded activity is null
		key(KeyEvent.KEYCODE_MENU);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Menu opens an exit dialog titled with the app name plus exit. Confirming it finishes
		// MainActivity.
		assertEquals(tab.getString(R.string.app_name) + tab.getString(R.string.exit), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		waitFor(() -> main.get().isFinishing());
	}

	private void start() {
		tab = startApp();
		rows = (XListView) tab.findViewById(R.id.listviewCamera);
	}

	private void key(int code) {
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private View row(int position) {
		layout(main.get().getWindow().getDecorView());
		// Child views cover only the visible rows, so the adapter position is offset by the first
		// visible one.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private Bitmap image(int position) {
		return ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.list_item_img)).getDrawable()).getBitmap();
	}

	private boolean checked(int position) {
		return ((CheckBox) row(position).findViewById(R.id.list_item_check)).isChecked();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void assertToast(int id) {
		assertEquals(tab.getString(id), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sets all four fields, so an empty string clears a field, then presses the given button.
	 */
	private static void fill(Activity a, String name, String did, String user, String pwd, int button) {
		((TextView) a.findViewById(R.id.editDevName1)).setText(name);
		((TextView) a.findViewById(R.id.editDID1)).setText(did);
		((TextView) a.findViewById(R.id.editUser1)).setText(user);
		((TextView) a.findViewById(R.id.editPwd1)).setText(pwd);
		a.findViewById(button).performClick();
	}

	private ActivityController<EditCameraActivity> edit(int position) {
		row(position).findViewById(R.id.list_item_setting).performClick();
		return open(main.get(), EditCameraActivity.class);
	}

	/** The footer row. */
	private ActivityController<AddCameraActivity> add() {
		// Clicks the footer's own view rather than going through the list's item click.
		rows.getAdapter().getView(rows.getCount() - 1, null, rows).performClick();
		return open(main.get(), AddCameraActivity.class);
	}

	/** Builds the activity that "from" started last, checking its class. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// Takes the next launch of from, so calls must follow the order of the clicks.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static CheckBox alarm(ActivityController<EditCameraActivity> c) {
		return (CheckBox) c.get().findViewById(R.id.cbx_baojing);
	}

	private static void end(ActivityController<?> c) {
		// Takes the screen through pause, stop and destroy, as leaving it would.
		c.pause().stop().destroy();
	}

	private void deleteAndConfirm() throws Exception {
		tab.findViewById(R.id.main_delete_camera).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** Pulls the list down well past the refresh threshold and lets go. */
	private void pull() {
		layout(main.get().getWindow().getDecorView());
		// Goes down at y 10, then moves to y 40, 70 and so on up to 400. That is 13 moves of 30
		// px, growing the header to 390 px, which is past 60 dp at any density below 6.5. The
		// finger is then lifted at 400.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 400; y += 30)
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Connected in the stand-in: it answers a request for the device info. */
	private static boolean online(String did) {
		// An ERR_OK answer to a device-info request counts as connected.
		return SEP2P_AppSDK.SEP2P_SendMsg(did, SEP2P_AppSDK.SEP2P_MSG_GET_DEVICE_INFO, new byte[0]) == SEP2P_AppSDK.ERR_OK;
	}

	/** "name did;" for each saved camera. */
	private static String db() {
		StringBuilder s = new StringBuilder();
		try (Cursor c = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).fetchAllCameras()) {
			// Cursor columns 1 and 2 are the name and the DID, as the expected strings show.
			// try-with-resources closes the cursor.
			while (c.moveToNext())
				s.append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
		}
		return s.toString();
	}

	/** The statuses the camera reports from now on. */
	private static List<Integer> statuses(CamObj cam) {
		// Uses a thread-safe list, since messages may arrive off the test thread. Only type-256
		// messages are recorded, each as cam's status when the message arrives.
		List<Integer> seen = new CopyOnWriteArrayList<Integer>();
		cam.regAVListener(new IAVListener() {
			public void updateMsg(Object obj, int type, byte[] msg, int size, int data) {
				if (type == 256)
					seen.add(cam.getStatus());
			}

			public void updateFrameInfo(Object obj, int w, int h) {}

			public void updateBmpFrame(Object obj, byte[] raw, Bitmap bmp) {}

			public void updateFrameTimestamp(Object obj, long s, long t, int n) {}
		});
		return seen;
	}
}
