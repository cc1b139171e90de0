/*
 * STAND-IN for the camera maker's native sound-wave Wi-Fi setup library (no device is rebuilt and
 * no sound is played): each call only logs what the native library would do, in particular the
 * SSID, the password length and the cipher mode it would play to the camera.
 */
package com.smarteye;

public class SEAT_API {
	private static int ms_nNextHandle = 1;

	private static void log(String s) {
		System.out.println("SEAT stand-in] " + s);
	}

	public int SEAT_Init(int a, int b) {
		log("init " + a + "," + b);
		return 0;
	}

	public int SEAT_Create(int[] handle, int a, int b) {
		synchronized (SEAT_API.class) {
			handle[0] = ms_nNextHandle++;
		}
		log("create handle " + handle[0]);
		return 0;
	}

	public int SEAT_SetCallback(int handle, int n) {
		log("callback on handle " + handle);
		return 0;
	}

	public int SEAT_Start(int handle) {
		log("start " + handle);
		return 0;
	}

	public int SEAT_WriteSSIDWiFi(int handle, int n, byte[] ssid, int ssidLen, byte[] pwd, int pwdLen, int mode, Object userData) {
		log("would play SSID \"" + new String(ssid, 0, ssidLen) + "\", password of " + pwdLen + " bytes, cipher mode " + mode);
		return 0;
	}

	public int SEAT_Stop(int handle) {
		log("stop " + handle);
		return 0;
	}

	public int SEAT_Destroy(int[] handle) {
		log("destroy " + handle[0]);
		handle[0] = 0;
		return 0;
	}

	public int SEAT_DeInit() {
		log("deinit");
		return 0;
	}
}
