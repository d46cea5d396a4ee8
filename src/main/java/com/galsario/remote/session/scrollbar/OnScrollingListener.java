/*
 * Gets called once when a scroll session begins and once when it ends.
 */
package com.galsario.remote.session.scrollbar;

public interface OnScrollingListener {
	public void onScrollStart(WheelView wheel);
	public void onScrollEnd(WheelView wheel);
}
