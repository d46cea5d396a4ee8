/*
 * Scrolls a ScrollPanel horizontally with the finger, clamped between 0 and the panel's maximum
 * scroll.
 */
package com.galsario.remote.session;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final ScrollPanel panel;
	
	ScrollGestureListener(ScrollPanel panel)
	{
		this.panel = panel;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// Scrolling happens only when the content is wider than the panel and scrolling has not
		// been switched off.
		if (panel.overflowing && !panel.forceNoScroll) {
			// distanceX is positive when the finger moves left, which raises the scroll offset.
			int dx = panel.getScrollX() + (int)distanceX;
			if (dx > panel.maxScrollX) dx = panel.maxScrollX;
			else if (dx < 0) dx = 0;
			if (panel.scrollListener != null) {
				panel.scrollListener.onScroll();
			}
			panel.scrollTo(dx, 0);
			panel.updateIndicators();
			panel.intercepting = true;
		}
		// Returning true consumes the gesture even when no scroll was applied.
		return true;
	}
}
