/*
 * Feeds every touch on the all-keys button into a GestureDetector driven by
 * AllKeysGestureListener, which reaches the panel through mPanel.
 */
package com.galsario.remote.xpad.bar;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class AllKeysTouchListener implements View.OnTouchListener {
    final ProfileBarIcon mPanel;
    private GestureDetector mGestureDetector;

    AllKeysTouchListener(ProfileBarIcon panel) {
        mPanel = panel;
        mGestureDetector = new GestureDetector(panel.context, new AllKeysGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Always consumes the event, so the detector receives the whole gesture.
        return true;
    }
}
