/*
 * Applies an accelerating step on the handler's own thread by calling doScroll with the step
 * carried in arg1.
 */
package com.galsario.remote.session.scrollbar;

import android.os.Handler;
import android.os.Message;

class WheelScrollHandler extends Handler {
	final WheelView wheel;

	WheelScrollHandler(WheelView wheelView) {
		wheel = wheelView;
	}

	@Override
	public void handleMessage(Message msg) {
		wheel.doScroll(msg.arg1);
	}
}
