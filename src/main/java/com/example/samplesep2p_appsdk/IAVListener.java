/*
 * CamObj calls updateMsg for every message, on the parent and on the asker. It calls the other
 * three per frame, on the target object. obj is always that CamObj.
 */
package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;

/**
 * Receives what a camera sends: SDK messages, decoded frames and playback timestamps. The calls
 * come from the SDK's thread, not the UI thread.
 */
public interface IAVListener {
	void updateFrameInfo(Object obj, int nWidth, int nHeigh);

	void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData);

	void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp);

	void updateFrameTimestamp(Object obj, long nElapsedSec, long nTimestamp, int nRawDataSize);
}
