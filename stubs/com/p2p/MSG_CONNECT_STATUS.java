/*
 * STAND-IN for the camera maker's native SDK (no device is rebuilt): reads the connection status
 * message (256) that SEP2P_AppSDK sends, 4 bytes little-endian. Status: 0 connecting,
 * 4 disconnected, 5 invalid DID, 6 device not online, 8 wrong user or password, 11 online.
 */
package com.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MSG_CONNECT_STATUS {
	private final int nConnectStatus;

	public MSG_CONNECT_STATUS(byte[] data) {
		nConnectStatus = (data != null && data.length >= 4)
				? ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt() : -1;
	}

	public int getConnectStatus() {
		return nConnectStatus;
	}
}
