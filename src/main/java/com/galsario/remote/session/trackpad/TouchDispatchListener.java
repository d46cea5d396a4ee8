/*
 * Forwards every touch on the view it is attached to into the manager's trackpadLayout, and always
 * reports the event as consumed.
 */
package com.galsario.remote.session.trackpad;

import android.view.MotionEvent;
import android.view.View;

class TouchDispatchListener implements View.OnTouchListener {
    final TrackpadManager manager;

    TouchDispatchListener(TrackpadManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        manager.trackpadLayout.dispatchTouchEvent(event);
        return true;
    }
}
