/*
 * Turns gesture detector callbacks into wheel movement, with all state kept in the shared
 * WheelView fields. onDown marks the touch and interrupts a running fling. onScroll moves the
 * wheel directly in NORMAL mode, or sets a repeating step in ACCELERATE mode. onFling starts a
 * Scroller fling that FlingHandler then plays out frame by frame.
 */
package com.galsario.remote.session.scrollbar;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.Timer;

class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
	final WheelView wheel;

	WheelGestureListener(WheelView wheelView) {
		wheel = wheelView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		wheel.touching = true;
		wheel.invalidate();
		// In ACCELERATE mode a new Timer is made on each down, and onScroll schedules on it;
		// stopAccelerating cancels it when the touch ends.
		if (wheel.scrollMode == WheelView.ScrollMode.ACCELERATE)
			wheel.accelerateTimer = new Timer();

		// Returns true only when a fling was interrupted.
		if (wheel.scrolling) {
			wheel.scroller.forceFinished(true);
			wheel.cancelFling();
			return true;
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		wheel.lastScrollY = 0;

		if (wheel.orientation == LinearLayout.VERTICAL) {
			// The velocity is halved and its sign flipped to match doScroll's direction, so 1000
			// px/s becomes -500.
			wheel.scroller.fling(0, 0, 0, (int) -velocityY / 2, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
		} else if (wheel.orientation == LinearLayout.HORIZONTAL) {
			wheel.scroller.fling(0, 0, 0, (int) -velocityX / 2, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		// Posts message 0 so that FlingHandler starts its frame loop.
		wheel.setNextMessage(0);
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		wheel.startScrolling();
		if (wheel.scrollMode == WheelView.ScrollMode.NORMAL) {
			if (wheel.orientation == LinearLayout.VERTICAL) {
				wheel.doScroll((int) -distanceY);
			} else if (wheel.orientation == LinearLayout.HORIZONTAL) {
				wheel.doScroll((int) -distanceX);
			}
		} else if (wheel.scrollMode == WheelView.ScrollMode.ACCELERATE) {
			int offset = 0;
			if (wheel.orientation == LinearLayout.VERTICAL) {
				// The distance is measured from the start of the gesture, not per event: a 75 px
				// drag gives round(2.5) = 3 px per tick.
				offset = (int) (e2.getY() - e1.getY());
			} else if (wheel.orientation == LinearLayout.HORIZONTAL) {
				offset = (int) (e2.getX() - e1.getX());
			}
			wheel.scrollStep = Math.round(offset / 30f);

			// The task is scheduled only once per gesture and runs every 50 ms, starting at once;
			// later scrolls only change scrollStep.
			if (wheel.accelerateTask == null) {
				wheel.accelerateTask = new ScrollTimerTask(this);
				wheel.accelerateTimer.scheduleAtFixedRate(wheel.accelerateTask, 0, 50);
			}
		}

		return false;
	}

}
