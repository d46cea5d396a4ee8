/*
 * Passes each delta the wheel reports straight to InputHelper.sendWheel, with 0 as the first
 * argument; the wheel and the owner are not used.
 */
package com.galsario.remote.session.scrollbar;

import com.galsario.remote.utils.InputHelper;

class DefaultChangingListener implements OnChangingListener {
	final WheelScrollBar owner;

	DefaultChangingListener(WheelScrollBar scrollBar) {
		owner = scrollBar;
	}

	@Override
	public void onChanged(WheelView wheel, int delta) {
		InputHelper.sendWheel(0, delta);
	}
}
