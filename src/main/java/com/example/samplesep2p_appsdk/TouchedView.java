/*
 * Frames arrive on the SDK thread. The newest Bitmap goes into a volatile field, and
 * postInvalidate makes onDraw stretch it over the view on the UI thread. Hiding the widgets is
 * posted to the main looper, because their visibility may only change there. Only updateBmpFrame
 * does anything; the other listener calls are ignored.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Shows the frames of the attached camera, scaled to the view. At the first frame after
 * attachCamera it hides m_objProgressBar and m_objLLayout, when they are set.
 */
public class TouchedView extends View implements IAVListener {

	public ProgressBar m_objProgressBar = null;
	public LinearLayout m_objLLayout = null;

	private volatile CamObj m_objCam = null;
	private volatile Bitmap m_bmpLast = null;
	/**
	 * Set on every attach and cleared by the first accepted frame, so the hide is posted once per
	 * attach.
	 */
	private volatile boolean m_bWaitFirstFrame = false;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Paint m_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect m_rcDst = new Rect();

	private final Runnable m_runHide = new Runnable() {
		public void run() {
			if (m_objProgressBar != null)
				m_objProgressBar.setVisibility(View.GONE);
			if (m_objLLayout != null)
				m_objLLayout.setVisibility(View.GONE);
		}
	};

	public TouchedView(Context context) {
		super(context);
	}

	public TouchedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Detaches first, so the view listens to at most one camera. Passing null only detaches and
	 * leaves the wait flag set.
	 */
	public void attachCamera(CamObj obj) {
		deattachCamera();
		m_bWaitFirstFrame = true;
		m_objCam = obj;
		if (obj != null)
			obj.regAVListener(this);
	}

	public void deattachCamera() {
		// The field is cleared before unregistering, so a frame delivered in between fails the
		// object check in updateBmpFrame.
		CamObj obj = m_objCam;
		m_objCam = null;
		if (obj != null)
			obj.unregAVListener(this);
	}

	/** The last frame shown, or null before the first one. */
	public Bitmap getLastBitmap() {
		return m_bmpLast;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bmp = m_bmpLast;
		if (bmp != null && !bmp.isRecycled()) {
			// The destination is the whole view and the aspect ratio is not kept. A null source
			// rectangle means the full bitmap.
			m_rcDst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bmp, null, m_rcDst, m_paint);
		}
	}

	@Override
	public void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp) {
		// Frames from any other object are ignored, such as one attached earlier whose listener
		// list was still being iterated.
		if (obj != m_objCam || bmp == null)
			return;
		m_bmpLast = bmp;
		if (m_bWaitFirstFrame) {
			m_bWaitFirstFrame = false;
			m_handler.post(m_runHide);
		}
		postInvalidate();
	}

	@Override
	public void updateFrameInfo(Object obj, int nWidth, int nHeigh) {
	}

	@Override
	public void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData) {
	}

	@Override
	public void updateFrameTimestamp(Object obj, long nElapsedSec, long nTimestamp, int nRawDataSize) {
	}
}
