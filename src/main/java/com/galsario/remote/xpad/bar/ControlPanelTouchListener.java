/*
 * Passes each touch to a GestureDetector that only reacts to long presses and consumes every
 * event; on each touch-down it also posts message 5 to the panel's handler.
 */
package com.galsario.remote.xpad.bar;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ControlPanelTouchListener implements View.OnTouchListener
{
    final ProfileBarIcon controlPanel;
    private GestureDetector gestureDetector;

    ControlPanelTouchListener(ProfileBarIcon controlPanel)
    {
        this.controlPanel = controlPanel;
        this.gestureDetector = new GestureDetector(controlPanel.context, new ControlPanelLongPressListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        this.gestureDetector.onTouchEvent(e);

        // The detector has already seen this down event; a second finger arrives as
        // ACTION_POINTER_DOWN with index bits, so it does not match here.
        if (MotionEvent.ACTION_DOWN == e.getAction())
        {
            // hide the profile list
            this.controlPanel.handler.sendEmptyMessage(5);
        }

        return true;
    }
}
