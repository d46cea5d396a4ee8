/*
 * Gets the signed pixel delta of each wheel movement, after the wheel's offset is updated.
 */
package com.galsario.remote.session.scrollbar;

public interface OnChangingListener {
	public void onChanged(WheelView wheel, int delta);
}
