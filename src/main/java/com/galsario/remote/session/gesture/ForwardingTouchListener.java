/*
 * Forwards every touch it receives to the owning controller's overlay view and reports the touch
 * as consumed.
 */
package com.galsario.remote.session.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passthrough listener for {@link SessionViewController#getPassthroughListener()}.
 */
class ForwardingTouchListener implements View.OnTouchListener {
    final SessionViewController owner;

    ForwardingTouchListener(SessionViewController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The owner's init must already have run, since that is where the overlay view is created.
        owner.overlay.dispatchTouchEvent(event);
        return true;
    }
}
