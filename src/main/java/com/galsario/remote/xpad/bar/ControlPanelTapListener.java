/*
 * Gesture callbacks for ControlPanelTapTouchListener: a confirmed single tap posts message 1 to
 * the panel's handler, and a long press starts a drag just as ControlPanelLongPressListener does.
 */
package com.galsario.remote.xpad.bar;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galsario.remote.utils.InputHelper;

class ControlPanelTapListener extends GestureDetector.SimpleOnGestureListener
{
    final ControlPanelTapTouchListener touchListener;

    ControlPanelTapListener(ControlPanelTapTouchListener listener)
    {
        this.touchListener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        ProfileBarIcon.log.trace("ControlPanel::onSingleTapConfirmed CONTROL action:"+InputHelper.actionToString(e));
        // toggle the profile toolbar
        this.touchListener.controlPanel.handler.sendEmptyMessage(1);
        // The result goes only to the GestureDetector, and the touch listener ignores what the
        // detector returns.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        ProfileBarIcon.log.trace("ControlPanel::onLongPress action:"+InputHelper.actionToString(e));
        this.touchListener.controlPanel.startDrag();
    }
}
