/*
 * STAND-IN for the camera maker's native SDK (no device is rebuilt): reads the answer (423) to
 * "which days of this month have recordings", which SEP2P_AppSDK sends as UTF-8 text such as
 * "3,15,28" (empty when no day has any).
 */
package com.p2p;

import java.nio.charset.StandardCharsets;

public class MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP {
	private final String chDay;

	public MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(byte[] data) {
		chDay = data == null ? "" : new String(data, StandardCharsets.UTF_8).trim();
	}

	/** The days, separated by commas, e.g. "3,15,28". */
	public String getnChDay() {
		return chDay;
	}
}
