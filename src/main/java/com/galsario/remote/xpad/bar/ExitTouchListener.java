/*
 * Feeds every touch on the exit button into a GestureDetector driven by ExitGestureListener, which
 * reaches the panel through mPanel.
 */
package com.galsario.remote.xpad.bar;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ExitTouchListener implements View.OnTouchListener {
    final ProfileBarIcon mPanel;
    private GestureDetector mGestureDetector;

    ExitTouchListener(ProfileBarIcon panel) {
        mPanel = panel;
        mGestureDetector = new GestureDetector(panel.context, new ExitGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Always consumes the event, so the detector receives the whole gesture.
        return true;
    }
}
