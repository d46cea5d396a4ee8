/*
 * Plays out a Scroller fling one message at a time on the handler's thread: each message advances
 * the scroller, applies the change since the last frame through doScroll, and posts itself again
 * until the fling ends, when stopScrolling runs.
 */
package com.galsario.remote.session.scrollbar;

import android.os.Handler;
import android.os.Message;

class FlingHandler extends Handler {
	final WheelView wheel;

	FlingHandler(WheelView wheelView) {
		wheel = wheelView;
	}

	@Override
	public void handleMessage(Message msg) {
		wheel.scroller.computeScrollOffset();
		int currY = wheel.scroller.getCurrY();
		// lastScrollY is reset to 0 by onFling, so a first frame with currY -40 gives a delta of
		// 40.
		int delta = (wheel.lastScrollY - currY);
		wheel.lastScrollY = currY;
		if (delta != 0) {
			wheel.doScroll(delta);
		}

		// A position within one pixel of the end counts as done, so the fling is stopped rather
		// than run for a last sub-pixel frame.
		if (Math.abs(currY - wheel.scroller.getFinalY()) < 1) {
			wheel.scroller.getFinalY();
			wheel.scroller.forceFinished(true);
		}
		if (!wheel.scroller.isFinished()) {
			wheel.flingHandler.sendEmptyMessage(msg.what);
		} else {
			wheel.stopScrolling();
		}
	}
}
