/*
 * Turns gestures on the all-keys toolbar button into panel actions: a long press starts dragging
 * the whole toolbar, and a confirmed single tap posts an empty message with what code 2 to the
 * panel's handler.
 */
package com.galsario.remote.xpad.bar;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galsario.remote.utils.InputHelper;

class AllKeysGestureListener extends GestureDetector.SimpleOnGestureListener {
    final AllKeysTouchListener mOwner;

    AllKeysGestureListener(AllKeysTouchListener owner) {
        mOwner = owner;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ProfileBarIcon.log.trace("ControlPanel::onLongPress action:"+ InputHelper.actionToString(e));
        mOwner.mPanel.startDrag();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        ProfileBarIcon.log.trace("ControlPanel::onSingleTapConfirmed KEYBOARD action:"+InputHelper.actionToString(e));
        // A confirmed single tap fires only after the double-tap timeout has passed without a
        // second tap.
        mOwner.mPanel.handler.sendEmptyMessage(2);
        return false;
    }
}
