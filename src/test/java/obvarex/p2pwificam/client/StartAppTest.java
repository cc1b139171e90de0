/*
 * Saves three cameras, starts the app and waits for each camera's status to reach 11. It then
 * checks the list and the on-screen texts and renders the screen to target/screenshot.png. The
 * texts come back joined by "|" and are printed one per line.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import fisotech.p2pwificam.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (the README's start command): the phone's saved cameras, MainActivity with its
 * tab bar and the camera list tab, the texts on screen printed and a screenshot saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest extends AppTestBase {

	@Test
	public void startShowsTheCameraListTab() throws Exception {
		saveCamera("Front door", "DEMO-000001-CAMAA", "admin", "123456");
		saveCamera("Garden", "DEMO-000002-CAMBB", "admin", "");
		saveCamera("Recorder", "DEMO-000003-NVRCC", "admin", "888888");
		IpcamClientActivity list = startApp();
		waitFor(() -> camera("DEMO-000001-CAMAA").getStatus() == 11 && camera("DEMO-000002-CAMBB").getStatus() == 11
				&& camera("DEMO-000003-NVRCC").getStatus() == 11);

		View screen = main.get().getWindow().getDecorView();
		layout(screen);
		ListView rows = (ListView) list.findViewById(R.id.listviewCamera);
		// the pull header, three cameras and the add footer
		assertEquals(5, rows.getCount());
		String texts = texts(screen);
		System.out.println("On screen:\n" + texts.replace('|', '\n'));
		assertTrue(texts.contains("Front door|DEMO-000001-CAMAA|Online|"));

		// The screen is measured and laid out at exactly 480 by 800, the bitmap's size, so the
		// drawn screen fills the whole shot whatever the test display size is.
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(shot));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
