/*
 * Adds no behavior and inherits all drawing and frame handling. Playback frames reach it because
 * CamObj sends them to the listeners of the object that started playback.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The view of a playback: frames of the attached camera's playback, as TouchedView shows live ones.
 */
public class TouchedViewPlayBack extends TouchedView {

	public TouchedViewPlayBack(Context context) {
		super(context);
	}

	public TouchedViewPlayBack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
