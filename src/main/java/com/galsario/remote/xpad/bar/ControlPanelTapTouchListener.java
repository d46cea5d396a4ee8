/*
 * Passes each touch on its view to a GestureDetector wired to ControlPanelTapListener and always
 * returns true, so the view keeps receiving the move and up events the detector needs to recognise
 * taps and long presses.
 */
package com.galsario.remote.xpad.bar;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ControlPanelTapTouchListener implements View.OnTouchListener
{
    final ProfileBarIcon controlPanel;
    private GestureDetector gestureDetector;

    ControlPanelTapTouchListener(ProfileBarIcon controlPanel)
    {
        this.controlPanel = controlPanel;
        this.gestureDetector = new GestureDetector(controlPanel.context, new ControlPanelTapListener(this));
    }

	@Override
	public boolean onTouch (View v, MotionEvent e)
	{
		this.gestureDetector.onTouchEvent(e);
		return true;
	}
}
