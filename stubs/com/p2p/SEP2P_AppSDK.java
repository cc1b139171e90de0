/*
 * STAND-IN for the camera maker's native P2P SDK and for the cameras and recorders behind it.
 * No device is rebuilt here: this class only answers plainly, so that every flow of the app runs
 * without the native library and without a device. It reads the devices it answers for from the
 * classpath resource /cameras.txt (stubs/cameras.txt) and answers on one worker thread of its own,
 * as the native SDK does, through the single Callback that CamObj registers:
 * - SEP2P_Connect: status 0 (connecting), then 5 for a DID not shaped like ABCD-123456-ABCDE,
 *   6 for a DID not in the file, 8 for a wrong user or password, else 11 followed by the device
 *   info (SEP2P_MSG_DEVICE_INFO) and a JPEG snapshot (297). Status messages (256) are read by
 *   MSG_CONNECT_STATUS.
 * - SEP2P_SendMsg: live video start/stop per channel (JPEG frames in the channel's colour with a
 *   frame counter, every LIVE_MS), device info, the days of a month that have recordings (423),
 *   the files of a day (425), playback of a file from a second (427, JPEG frames with elapsed
 *   time in real time, then an empty frame at its end) and its stop (429).
 * Requests are UTF-8 text with fields separated by '|', answers are described at each constant.
 */
package com.p2p;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SEP2P_AppSDK {

	/** Answers reach the app through this; all calls come from the stand-in's worker thread. */
	public interface Callback {
		void onMessage(String did, int nMsgType, byte[] pMsg);

		/** pJpeg is empty for the frame that ends a playback. */
		void onFrame(String did, int nChannel, boolean bPlayback, byte[] pJpeg, long nElapsedSec, long nTimestamp);
	}

	public static final int ERR_OK = 0;
	public static final int ERR_NOT_INITIALIZED = -1;
	public static final int ERR_NOT_CONNECTED = -2;
	public static final int ERR_INVALID_PARAM = -3;
	public static final int ERR_NO_SUCH_FILE = -4;

	/** Answer: 4 bytes little-endian status (see MSG_CONNECT_STATUS). */
	public static final int SEP2P_MSG_CONNECT_STATUS = 256;
	/** Answer: JPEG bytes. */
	public static final int SEP2P_MSG_SNAPSHOT = 297;
	/** Request "channel|codec|resolution"; answer: frames. */
	public static final int SEP2P_MSG_START_VIDEO = 0x1001;
	/** Request "channel". */
	public static final int SEP2P_MSG_STOP_VIDEO = 0x1002;
	/** Request "": answer SEP2P_MSG_DEVICE_INFO. */
	public static final int SEP2P_MSG_GET_DEVICE_INFO = 0x1003;
	/** Answer "type|channels|series|admin|firmware version|p2p version|build time". */
	public static final int SEP2P_MSG_DEVICE_INFO = 0x1004;
	/** Request "yyyymm|recType|channel" (recType 1 plan, 2 alarm, 3 all); answer 423 "3,15,28". */
	public static final int SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_REQ = 422;
	public static final int SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP = 423;
	/** Request "yyyymmdd|recType|channel"; answer 425: one "path|HH:mm:ss|seconds|type" a line. */
	public static final int SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_REQ = 424;
	public static final int SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP = 425;
	/** Request "path|beginSec"; answer 427 (4 bytes result 0), then playback frames. */
	public static final int SEP2P_MSG_START_PLAY_REC_FILE_REQ = 426;
	public static final int SEP2P_MSG_START_PLAY_REC_FILE_RESP = 427;
	/** Request "path"; answer 429 (4 bytes result 0). */
	public static final int SEP2P_MSG_STOP_PLAY_REC_FILE_REQ = 428;
	public static final int SEP2P_MSG_STOP_PLAY_REC_FILE_RESP = 429;

	private static final String API_VERSION = "1.0.0 (stand-in)";
	private static final long CONNECT_MS = 300;
	private static final long LIVE_MS = 150;
	private static final long PLAY_MS = 200;
	private static final int W = 320, H = 240;
	private static final int[] COLOURS = { 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A };

	private static List<Device> ms_devices = null;
	private static volatile ScheduledThreadPoolExecutor ms_exec = null;
	private static volatile Callback ms_callback = null;
	private static final Map<String, Session> ms_sessions = new ConcurrentHashMap<String, Session>();

	private static final class Device {
		String did, user, pwd, series, admin, fwVer, p2pVer, buildTime;
		int type, channels;
		final List<Rec> recs = new ArrayList<Rec>();
	}

	/** One recording; its date is "today" or "M/D": day D of the month M months from now. */
	private static final class Rec {
		String date, time;
		int len, type, channel;

		Calendar start() {
			Calendar c = Calendar.getInstance();
			if (!date.equals("today")) {
				String[] md = date.split("/");
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, Integer.parseInt(md[0]));
				c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(md[1]));
			}
			String[] hms = time.split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
			c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
			c.set(Calendar.MILLISECOND, 0);
			return c;
		}

		String ymd() {
			return new SimpleDateFormat("yyyyMMdd").format(start().getTime());
		}

		String path() {
			return "/sd/rec/ch" + channel + "/" + ymd() + "_" + time.replace(":", "") + (type == 1 ? "_P" : "_A") + ".h264";
		}

		boolean matches(int recType, int ch) {
			return channel == ch && (recType == 3 || recType == type);
		}
	}

	/** A connection to one DID; touched only on the worker thread, except the volatile flag. */
	private static final class Session {
		final String did;
		final Device dev;
		volatile boolean online = false;
		int connectGen = 0, playGen = 0;
		final int[] liveGen = new int[16];

		Session(String did, Device dev) {
			this.did = did;
			this.dev = dev;
		}
	}

	public static synchronized int SEP2P_Initialize() {
		if (ms_devices == null)
			ms_devices = loadDevices();
		if (ms_exec == null) {
			ScheduledThreadPoolExecutor ex = new ScheduledThreadPoolExecutor(1, r -> {
				Thread t = new Thread(r, "SEP2P stand-in");
				t.setDaemon(true);
				return t;
			});
			ex.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
			ms_exec = ex;
		}
		return ERR_OK;
	}

	public static synchronized int SEP2P_DeInitialize() {
		if (ms_exec != null) {
			ms_exec.shutdown();
			ms_exec = null;
		}
		for (Session s : ms_sessions.values())
			s.online = false;
		ms_sessions.clear();
		return ERR_OK;
	}

	public static String SEP2P_GetAPIVersion() {
		return API_VERSION;
	}

	public static void SEP2P_SetCallback(Callback cb) {
		ms_callback = cb;
	}

	public static int SEP2P_Connect(final String did, final String user, final String pwd) {
		if (ms_exec == null)
			return ERR_NOT_INITIALIZED;
		post(() -> {
			Session s = ms_sessions.get(did);
			if (s == null) {
				s = new Session(did, findDevice(did));
				ms_sessions.put(did, s);
			}
			final Session fs = s;
			final int gen = ++s.connectGen;
			emit(did, SEP2P_MSG_CONNECT_STATUS, intBytes(0));
			post(() -> finishConnect(fs, gen, user, pwd), CONNECT_MS);
		}, 0);
		return ERR_OK;
	}

	public static int SEP2P_Disconnect(final String did) {
		if (ms_exec == null)
			return ERR_NOT_INITIALIZED;
		post(() -> {
			Session s = ms_sessions.remove(did);
			if (s != null)
				stopAll(s);
		}, 0);
		return ERR_OK;
	}

	public static int SEP2P_SendMsg(String did, int nMsgType, byte[] pMsg) {
		if (ms_exec == null)
			return ERR_NOT_INITIALIZED;
		final Session s = ms_sessions.get(did);
		if (s == null || !s.online)
			return ERR_NOT_CONNECTED;
		final String[] a = new String(pMsg, StandardCharsets.UTF_8).split("\\|", -1);
		switch (nMsgType) {
		case SEP2P_MSG_START_VIDEO:
		case SEP2P_MSG_STOP_VIDEO: {
			final int ch = Integer.parseInt(a[0]);
			if (ch < 0 || ch >= s.dev.channels)
				return ERR_INVALID_PARAM;
			final boolean start = nMsgType == SEP2P_MSG_START_VIDEO;
			post(() -> {
				int gen = ++s.liveGen[ch];
				if (start)
					liveStep(s, ch, gen, 0);
			}, 0);
			break;
		}
		case SEP2P_MSG_GET_DEVICE_INFO:
			post(() -> emit(did, SEP2P_MSG_DEVICE_INFO, deviceInfo(s.dev)), 0);
			break;
		case SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_REQ:
			post(() -> emit(did, SEP2P_MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP, recDays(s.dev, a)), 0);
			break;
		case SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_REQ:
			post(() -> emit(did, SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP, recFiles(s.dev, a)), 0);
			break;
		case SEP2P_MSG_START_PLAY_REC_FILE_REQ: {
			final Rec rec = findRec(s.dev, a[0]);
			if (rec == null)
				return ERR_NO_SUCH_FILE;
			final int beginSec = Integer.parseInt(a[1]);
			post(() -> {
				int gen = ++s.playGen;
				emit(did, SEP2P_MSG_START_PLAY_REC_FILE_RESP, intBytes(ERR_OK));
				playStep(s, rec, gen, beginSec * 1000L);
			}, 0);
			break;
		}
		case SEP2P_MSG_STOP_PLAY_REC_FILE_REQ:
			post(() -> {
				++s.playGen;
				emit(did, SEP2P_MSG_STOP_PLAY_REC_FILE_RESP, intBytes(ERR_OK));
			}, 0);
			break;
		default:
			return ERR_INVALID_PARAM;
		}
		return ERR_OK;
	}

	private static void finishConnect(Session s, int gen, String user, String pwd) {
		if (s.connectGen != gen || ms_sessions.get(s.did) != s)
			return;
		int status;
		if (!s.did.matches("[A-Za-z]{4}-[0-9]{6}-[A-Za-z]{5}"))
			status = 5;
		else if (s.dev == null)
			status = 6;
		else if (!s.dev.user.equals(user) || !s.dev.pwd.equals(pwd))
			status = 8;
		else
			status = 11;
		s.online = status == 11;
		if (!s.online)
			stopAll(s);
		System.out.println("SEP2P stand-in] " + s.did + " status " + status);
		emit(s.did, SEP2P_MSG_CONNECT_STATUS, intBytes(status));
		if (s.online) {
			emit(s.did, SEP2P_MSG_DEVICE_INFO, deviceInfo(s.dev));
			emit(s.did, SEP2P_MSG_SNAPSHOT, jpeg(s.did, 0, 0, "snapshot"));
		}
	}

	private static void stopAll(Session s) {
		s.online = false;
		s.playGen++;
		for (int i = 0; i < s.liveGen.length; i++)
			s.liveGen[i]++;
	}

	private static void liveStep(final Session s, final int ch, final int gen, final int n) {
		if (!s.online || s.liveGen[ch] != gen)
			return;
		byte[] frame = jpeg(s.did, ch, n, "live");
		Callback cb = ms_callback;
		if (cb != null)
			cb.onFrame(s.did, ch, false, frame, 0, System.currentTimeMillis() / 1000);
		post(() -> liveStep(s, ch, gen, n + 1), LIVE_MS);
	}

	private static void playStep(final Session s, final Rec rec, final int gen, final long ms) {
		if (!s.online || s.playGen != gen)
			return;
		long start = rec.start().getTimeInMillis();
		long sec = Math.min(ms, rec.len * 1000L) / 1000;
		byte[] frame = new byte[0];
		if (ms < rec.len * 1000L) {
			String label = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start + ms);
			frame = jpeg(s.did, rec.channel, (int) (ms / PLAY_MS), label);
		}
		Callback cb = ms_callback;
		if (cb != null)
			cb.onFrame(s.did, rec.channel, true, frame, sec, start / 1000 + sec);
		if (frame.length > 0)
			post(() -> playStep(s, rec, gen, ms + PLAY_MS), PLAY_MS);
	}

	private static byte[] deviceInfo(Device d) {
		String info = d.type + "|" + d.channels + "|" + d.series + "|" + d.admin + "|" + d.fwVer + "|" + d.p2pVer + "|" + d.buildTime;
		return info.getBytes(StandardCharsets.UTF_8);
	}

	/** a: yyyymm, recType, channel. */
	private static byte[] recDays(Device d, String[] a) {
		String month = a[0];
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (Rec r : d.recs) {
			String ymd = r.ymd();
			if (r.matches(Integer.parseInt(a[1]), Integer.parseInt(a[2])) && ymd.startsWith(month))
				days.add(Integer.parseInt(ymd.substring(6)));
		}
		StringBuilder sb = new StringBuilder();
		for (Integer day : days)
			sb.append(sb.length() > 0 ? "," : "").append(day);
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** a: yyyymmdd, recType, channel; files in the order of their start times. */
	private static byte[] recFiles(Device d, String[] a) {
		List<Rec> day = new ArrayList<Rec>();
		for (Rec r : d.recs) {
			if (r.matches(Integer.parseInt(a[1]), Integer.parseInt(a[2])) && r.ymd().equals(a[0]))
				day.add(r);
		}
		day.sort((x, y) -> x.time.compareTo(y.time));
		StringBuilder sb = new StringBuilder();
		for (Rec r : day)
			sb.append(sb.length() > 0 ? "\n" : "").append(r.path() + "|" + r.time + "|" + r.len + "|" + r.type);
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Rec findRec(Device d, String path) {
		for (Rec r : d.recs) {
			if (r.path().equals(path))
				return r;
		}
		return null;
	}

	private static Device findDevice(String did) {
		for (Device d : ms_devices) {
			if (d.did.equals(did))
				return d;
		}
		return null;
	}

	/** A W x H picture in the channel's colour: DID, channel, counter, label, a moving block, the counter in bits. */
	private static byte[] jpeg(String did, int ch, int n, String label) {
		Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(COLOURS[ch % COLOURS.length]);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(22);
		c.drawText(did, 12, 34, p);
		c.drawText("CH" + (ch + 1) + "  #" + n, 12, 66, p);
		c.drawText(label, 12, 98, p);
		int x = (n * 12) % (W - 48);
		c.drawRect(x, 130, x + 48, 178, p);
		for (int b = 0; b < 12; b++) {
			if (((n >> b) & 1) != 0)
				c.drawRect(12 + b * 25, 200, 32 + b * 25, 220, p);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bmp.recycle();
		return out.toByteArray();
	}

	private static byte[] intBytes(int v) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
	}

	private static void emit(String did, int nMsgType, byte[] pMsg) {
		Callback cb = ms_callback;
		if (cb != null)
			cb.onMessage(did, nMsgType, pMsg);
	}

	private static void post(final Runnable r, long delayMs) {
		ScheduledThreadPoolExecutor ex = ms_exec;
		if (ex == null)
			return;
		try {
			ex.schedule(() -> {
				try {
					r.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}, delayMs, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// deinitialised meanwhile: nothing more is answered
		}
	}

	/** Reads /cameras.txt: "dev|..." and "rec|..." lines, as that file's header describes. */
	private static List<Device> loadDevices() {
		List<Device> list = new ArrayList<Device>();
		InputStream in = SEP2P_AppSDK.class.getResourceAsStream("/cameras.txt");
		if (in == null) {
			System.out.println("SEP2P stand-in] /cameras.txt not found on the classpath: no devices");
			return list;
		}
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split("\\|", -1);
				if (f[0].equals("dev")) {
					Device d = new Device();
					d.did = f[1]; d.user = f[2]; d.pwd = f[3];
					d.type = Integer.parseInt(f[4]); d.channels = Integer.parseInt(f[5]);
					d.series = f[6]; d.admin = f[7]; d.fwVer = f[8]; d.p2pVer = f[9]; d.buildTime = f[10];
					list.add(d);
				} else if (f[0].equals("rec")) {
					Rec r = new Rec();
					r.date = f[2]; r.time = f[3];
					r.len = Integer.parseInt(f[4]); r.type = Integer.parseInt(f[5]); r.channel = Integer.parseInt(f[6]);
					for (Device d : list) {
						if (d.did.equals(f[1]))
							d.recs.add(r);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
