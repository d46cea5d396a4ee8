package com.galsario.remote.session.gesture;

import android.view.MotionEvent;

import app.gesture.TouchGestureDetector;

import com.galsario.remote.player.SessionEventHandler;

/**
 * Asks the session handler to switch to trackpad mode when a tap is reported.
 */
class TrackpadModeListener implements TouchGestureDetector.TapListener {
    /**
     * Set only from the controller's init, after the controller's handler has been assigned.
     */
    final SessionViewController owner;

    TrackpadModeListener(SessionViewController owner) {
        this.owner = owner;
    }

    @Override
    public void onTap(MotionEvent e) {
        // Posted as a message, so the mode switch runs later on the handler's thread, not inside
        // the touch callback.
        owner.handler.obtainMessage(101, 1, 0, SessionEventHandler.TouchMode.TRACKPAD_MODE).sendToTarget();
    }
}
