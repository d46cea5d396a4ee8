/*
 * Turns a long press recognised by the GestureDetector of ControlPanelTouchListener into a drag of
 * the control panel, which it reaches through that listener's controlPanel field.
 */
package com.galsario.remote.xpad.bar;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galsario.remote.utils.InputHelper;

class ControlPanelLongPressListener extends GestureDetector.SimpleOnGestureListener
{
    final ControlPanelTouchListener touchListener;

    ControlPanelLongPressListener(ControlPanelTouchListener listener)
    {
        this.touchListener = listener;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        ProfileBarIcon.log.trace("ControlPanel::onLongPress action:"+InputHelper.actionToString(e));
        this.touchListener.controlPanel.startDrag();
    }
}
