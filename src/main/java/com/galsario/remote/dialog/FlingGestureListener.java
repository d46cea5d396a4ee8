/*
 * Turns horizontal flings on a FlipperDialog into page switches. A leftward move of more than 120
 * pixels goes to the next page, and a rightward move of more than 120 goes to the previous page.
 */
package com.galsario.remote.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	final FlipperDialog	host;

	FlingGestureListener(FlipperDialog host) {
		this.host = host;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			if (e1.getX() - e2.getX() > 120) {
				host.switchNextPage();
			} else if (e1.getX() - e2.getX() < -120) {
				host.switchPreviousPage();
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claiming the down event lets the detector keep tracking the gesture so onFling can fire.
		return true;
	}
}
