/*
 * Sends every touch on the wrapper to the wheel, and always reports it as consumed, so the wrapper
 * keeps getting the rest of the gesture.
 */
package com.galsario.remote.session.scrollbar;

import android.view.MotionEvent;
import android.view.View;

class WheelTouchForwarder implements View.OnTouchListener {
	final WheelScrollBar owner;

	WheelTouchForwarder(WheelScrollBar scrollBar) {
		owner = scrollBar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.wheel.dispatchTouchEvent(event);
		return true;
	}
}
