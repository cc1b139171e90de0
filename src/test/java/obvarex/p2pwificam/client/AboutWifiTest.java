/*
 * Covers the about tab's screens through their list positions. aboutList starts the app and
 * switches to the tab, and started() pops each activity the app launches. The test then builds
 * that activity itself from the intent. A default ProxySelector keeps network traffic on loopback.
 * Robolectric's shadow Wi-Fi and connectivity services supply the state that the Wi-Fi setup
 * reads.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.*;

import fisotech.p2pwificam.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;

/** The about tab: more, exit, the store, the about screen and the sound-wave Wi-Fi setup. */
@RunWith(RobolectricTestRunner.class)
public class AboutWifiTest extends AppTestBase {

	private ListView aboutList(int id) {
		startApp();
		// A bare ACTION_DOWN at (0, 0) on the tab's view is enough to switch MainActivity to the
		// about tab.
		main.get().findViewById(R.id.main_layout_about).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		return (ListView) tab("MoreInformationActivity").findViewById(id);
	}

	private static Intent started() {
		// Each call takes the next launch off the application's queue, so calls must follow the
		// order of the clicks.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aboutOpensMoreAndExitEndsTheApp() {
		ListView list = aboutList(R.id.more_camera_list);
		click(list, 0);
		assertEquals(MoreCameraActivity.class.getName(), started().getComponent().getClassName());
		click(list, 1);
		// Position 1 asks before exiting, and pressing the dialog's positive button confirms.
		// Idling the looper then runs whatever the button posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// On the phone a tab's finish() is its parent's (MainActivity); Robolectric keeps it on the tab.
		assertTrue(tab("MoreInformationActivity").isFinishing());
	}

	@Test
	public void moreRatesChecksTheStoreOfflineAndShowsVersions() throws Exception {
		// The store page is asked through a proxy on 127.0.0.1 that refuses it: nothing leaves the machine.
		List<String> asked = Collections.synchronizedList(new ArrayList<>());
		// Port 0 takes a free port on loopback. The thread below serves exactly one connection.
		ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread server = new Thread(() -> {
			try (Socket s = proxy.accept()) {
				// Keeps only the request line. For an https address sent through an HTTP proxy,
				// that line is a CONNECT line.
				asked.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
				s.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes());
			} catch (IOException e) {
				// closed
			}
		});
		server.start();
		ProxySelector saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getHost().equals("127.0.0.1") ? Proxy.NO_PROXY
						: new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			click(aboutList(R.id.more_camera_list), 0);
			ActivityController<MoreCameraActivity> more = Robolectric.buildActivity(MoreCameraActivity.class, started()).setup();
			// Waits up to 10 s for the one request. If none came, asked.get(0) below throws.
			server.join(10000);
			assertEquals("CONNECT play.google.com:443 HTTP/1.1", asked.get(0));
			ListView list = (ListView) more.get().findViewById(R.id.more_camera_list);
			// no version known: no answer rather than "latest"
			click(list, 1);
			assertEquals(0, ShadowToast.shownToastCount());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// A store page that names a newer version, served on this machine, offers the update.
			HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			page.createContext("/", x -> {
				byte[] body = "<span itemprop=\"softwareVersion\"> 1.2.10 </span>".getBytes();
				x.sendResponseHeaders(200, body.length);
				x.getResponseBody().write(body);
				x.close();
			});
			page.start();
			more.get().loadUrl = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
			// 1.2.9 against 1.2.10 is a pair on which character order and numeric order disagree.
			MoreCameraActivity.appVersionCode = "1.2.9";
			more.get().getServerVersionCode();
			page.stop(0);
			click(list, 1);
			ShadowAlertDialog update = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Software update", update.getTitle().toString());
			assertTrue(update.getMessage().toString().contains(" 1.2.10,"));
			// With the installed version equal to the store's, the same item answers with a toast
			// instead of a dialog.
			MoreCameraActivity.appVersionCode = "1.2.10";
			click(list, 1);
			assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast());
			click(list, 0);
			Intent rate = started();
			assertEquals(Intent.ACTION_VIEW, rate.getAction());
			// Position 0 opens the store page for this package through the market: scheme.
			assertEquals("market://details?id=fisotech.p2pwificam.client", rate.getDataString());
			click(list, 2);
			ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, started()).setup();
			assertEquals("1.0", ((TextView) about.get().findViewById(R.id.aboutsoftware)).getText().toString());
			assertEquals("1.0.0 (stand-in)", ((TextView) about.get().findViewById(R.id.api_version)).getText().toString());
			about.pause().stop().destroy();
			more.pause().stop().destroy();
		} finally {
			// Restores the process-wide selector for later tests. Closing the proxy socket also
			// makes a still-blocked accept() throw, and the thread's catch then ends quietly.
			ProxySelector.setDefault(saved);
			proxy.close();
		}
	}

	@Test
	public void wifiSetupSendsTheSsidByTheSoundWave() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The phone is on "Home" and its scan lists both "Other" and "Home", so the SSID field
		// starts with Home.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Other", "00:00:00:00:00:01", "[WEP]", -50, 2412),
				ShadowScanResult.newInstance("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));

		click(aboutList(R.id.wifi_camera_list), 0);
		ActivityController<ConfigureWifiActivity> setup = Robolectric.buildActivity(ConfigureWifiActivity.class, started()).setup();
		Activity act = setup.get();
		EditText ssid = (EditText) act.findViewById(R.id.config_wifi_ssid);
		Button send = (Button) act.findViewById(R.id.config_wifi_btn);
		ImageView icon = (ImageView) act.findViewById(R.id.img_wifi);
		assertEquals("Home", ssid.getText().toString());
		ssid.setText("");
		// An empty SSID and a non-ASCII one are each refused with a toast.
		send.performClick();
		assertEquals("Enter the Wi-Fi name (SSID)", ShadowToast.getTextOfLatestToast());
		ssid.setText("Café");
		send.performClick();
		assertEquals("The SSID must be plain ASCII", ShadowToast.getTextOfLatestToast());

		// another network than the one prefilled, and a password of 6 characters in 7 bytes
		ssid.setText("Other");
		((EditText) act.findViewById(R.id.config_wifi_pwd)).setText("sécret");
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The send is seen through its line on System.out. The stream is restored in finally, so a
		// failure leaves output as it was.
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		try {
			send.performClick();
			// The button stays disabled while sending. Meanwhile the icon steps through 1, 2, 3
			// and back to 1, every 500 ms of main-looper time.
			assertFalse(send.isEnabled());
			for (int res : new int[] { R.drawable.icon_wifi_1, R.drawable.icon_wifi_2, R.drawable.icon_wifi_3, R.drawable.icon_wifi_1 }) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				assertEquals(res, shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
			waitFor(send::isEnabled);
		} finally {
			System.setOut(out);
		}
		// The icon is back at 0 once the button is enabled again.
		assertEquals(R.drawable.icon_wifi_0, shadowOf(icon.getDrawable()).getCreatedFromResId());
		String sent = "would play SSID \"Other\", password of 7 bytes, cipher mode 5";
		// split with limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces. The
		// text has no regex metacharacters, so it matches literally. The line must appear exactly
		// twice, and é takes two bytes in UTF-8.
		assertEquals(2, log.toString().split(sent, -1).length - 1);

		act.findViewById(R.id.img_info).performClick();
		ShadowAlertDialog help = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Help", help.getTitle().toString());
		assertTrue(help.getMessage().toString().startsWith("1. Connect the phone"));
		setup.pause().stop().destroy();
	}
}
