/*
 * Feeds every touch on the browse-profiles button into a GestureDetector driven by
 * BrowseProfilesGestureListener, which reaches the panel through mPanel.
 */
package com.galsario.remote.xpad.bar;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class BrowseProfilesTouchListener implements View.OnTouchListener {
    final ProfileBarIcon mPanel;
    private GestureDetector mGestureDetector;

    BrowseProfilesTouchListener(ProfileBarIcon panel) {
        this.mPanel = panel;
        mGestureDetector = new GestureDetector(panel.context, new BrowseProfilesGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Always consumes the event, so the detector receives the whole gesture.
        return true;
    }
}
