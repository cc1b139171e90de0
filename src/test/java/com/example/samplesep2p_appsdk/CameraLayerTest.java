/*
 * Drives the app against the camera SDK through saved cameras and real screens. Statuses reach the
 * list rows by broadcast. Listeners registered on a CamObj see each status message with the
 * object's status already set. A recorder's four windows each get frames from their own channel.
 * Every test waits on conditions through waitFor, because the answers come from another thread.
 */
package com.example.samplesep2p_appsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.MSG_CONNECT_STATUS;

import fisotech.p2pwificam.client.R;

import obvarex.p2pwificam.client.AppTestBase;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreChannelViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The camera layer as the app joins it: connect statuses in the camera list, recorder channel frames. */
@RunWith(RobolectricTestRunner.class)
public class CameraLayerTest extends AppTestBase {

	/** The camera list's listener re-sends each status message it gets as this broadcast. */
	private static long statusBroadcasts() {
		// Counts every camera_status_change broadcast sent since the test began, across all
		// cameras.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "camera_status_change".equals(i.getAction())).count();
	}

	@Test
	public void savedCamerasShowTheirConnectStatusInTheList() throws Exception {
		saveCamera("a", "DEMO-000001-CAMAA", "admin", "123456");
		saveCamera("b", "DEMO-000002-CAMBB", "admin", "wrong");
		saveCamera("c", "ABCD-123456-ABCDE", "admin", "1");
		saveCamera("d", "DEMO-1", "admin", "1");
		IpcamClientActivity list = startApp();
		// each camera: "connecting", then its result
		waitFor(() -> statusBroadcasts() >= 8);
		// Rows only exist after layout. Child i + 1 is camera i, because the list's header takes
		// child 0.
		layout(main.get().getWindow().getDecorView());
		ListView rows = (ListView) list.findViewById(R.id.listviewCamera);
		// The order follows the save order above, with one expected status text per camera.
		String[] want = { "Online", "Wrong user or password", "Not online", "Invalid ID" };
		for (int i = 0; i < 4; i++)
			assertEquals(want[i], ((TextView) rows.getChildAt(i + 1).findViewById(R.id.list_item_status)).getText());
	}

	@Test
	public void tappingAFailedCameraReconnectsAndListenersReadTheNewStatus() throws Exception {
		saveCamera("b", "DEMO-000002-CAMBB", "admin", "wrong");
		IpcamClientActivity list = startApp();
		// Two broadcasts, as in the test above, mean that the first connect has ended.
		waitFor(() -> statusBroadcasts() == 2);
		CamObj cam = camera("DEMO-000002-CAMBB");
		List<int[]> seen = new CopyOnWriteArrayList<int[]>();
		cam.regAVListener(new IAVListener() {
			public void updateMsg(Object obj, int type, byte[] msg, int size, int user) {
				// For each message of type 256, records the object's status next to the status
				// carried in the message, so the two can be compared.
				if (type == 256)
					seen.add(new int[] { ((CamObj) obj).getStatus(), new MSG_CONNECT_STATUS(msg).getConnectStatus() });
			}

			public void updateFrameInfo(Object obj, int w, int h) {
			}

			public void updateBmpFrame(Object obj, byte[] raw, Bitmap bmp) {
			}

			public void updateFrameTimestamp(Object obj, long sec, long ts, int size) {
			}
		});
		// Position 1 is the first camera, after the header.
		click((ListView) list.findViewById(R.id.listviewCamera), 1);
		waitFor(() -> seen.size() == 2);
		// The tap produces two messages: the first has 0 in both fields and the second has 8 in
		// both. So getStatus() already matches each message when the listeners run.
		assertArrayEquals(new int[] { 0, 0 }, seen.get(0));
		assertArrayEquals(new int[] { 8, 8 }, seen.get(1));
	}

	@Test
	public void recorderChannelFramesReachOnlyTheirOwnWindow() throws Exception {
		saveCamera("nvr", "DEMO-000003-NVRCC", "admin", "888888");
		IpcamClientActivity list = startApp();
		CamObj nvr = camera("DEMO-000003-NVRCC");
		// Waits for the connected state and device type 1 before the tap, whose started activity
		// is built below.
		waitFor(() -> nvr.getStatus() == 11 && nvr.getM_nDeviceType() == 1);
		click((ListView) list.findViewById(R.id.listviewCamera), 1);
		ActivityController<MoreChannelViewActivity> screen = Robolectric
				.buildActivity(MoreChannelViewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		try {
			TouchedView[] windows = screen.get().m_arrTouchedView;
			waitFor(() -> windows[0].getLastBitmap() != null && windows[1].getLastBitmap() != null
					&& windows[2].getLastBitmap() != null && windows[3].getLastBitmap() != null);
			// the stand-in paints each channel in its own colour
			int[] colours = { 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A };
			for (int i = 0; i < 4; i++) {
				// Checks blue, green and red, the three low bytes of the ARGB int, each within 24
				// of the expected channel colour. Alpha is not compared.
				int px = windows[i].getLastBitmap().getPixel(315, 5);
				for (int shift = 0; shift < 24; shift += 8)
					assertEquals("window " + i, (colours[i] >> shift) & 255, (px >> shift) & 255, 24);
			}
			Bitmap first = windows[0].getLastBitmap();
			// A new bitmap object on window 0 shows that frames keep arriving. sameAs then proves
			// that its pixels changed too.
			waitFor(() -> windows[0].getLastBitmap() != first);
			assertFalse(first.sameAs(windows[0].getLastBitmap()));
			assertTrue(nvr.m_nvrChannelObj[0].isStartVideo());
		} finally {
			// The screen is destroyed even on failure, so its windows stop before AppTestBase
			// tears the app down.
			screen.pause().stop().destroy();
		}
	}
}
