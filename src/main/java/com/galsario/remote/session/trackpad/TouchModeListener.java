/*
 * On a tap, obtains a message from the manager's handler with what 101, arg1 1, arg2 0 and
 * TouchMode.GESTURE_MODE as its object, then sends it to that handler.
 */
package com.galsario.remote.session.trackpad;

import android.view.MotionEvent;

import app.gesture.TouchGestureDetector;

import com.galsario.remote.player.SessionEventHandler;

class TouchModeListener implements TouchGestureDetector.TapListener {
    final TrackpadManager manager;

    TouchModeListener(TrackpadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTap(MotionEvent e) {
        manager.handler.obtainMessage(101, 1, 0, SessionEventHandler.TouchMode.GESTURE_MODE).sendToTarget();
    }
}
