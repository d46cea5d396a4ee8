/*
 * Runs on the Timer thread and moves one accelerating step to the wheel's handler thread by
 * posting a message.
 */
package com.galsario.remote.session.scrollbar;

import android.os.Message;

import java.util.TimerTask;

class ScrollTimerTask extends TimerTask {
	final WheelGestureListener owner;

	ScrollTimerTask(WheelGestureListener listener) {
		owner = listener;
	}

	public void run() {
		Message msg = new Message();
		// scrollStep is read on each tick, so onScroll can change the speed while the task keeps
		// running.
		msg.arg1 = owner.wheel.scrollStep;
		owner.wheel.scrollHandler.sendMessage(msg);
	}
}
