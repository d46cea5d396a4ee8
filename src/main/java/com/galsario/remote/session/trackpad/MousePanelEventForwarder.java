/*
 * Passes each trackpad event from MousePanel straight to the touch handler of the manager's
 * gesture controller, looked up again on every event.
 */
package com.galsario.remote.session.trackpad;

import android.view.MotionEvent;

class MousePanelEventForwarder implements MousePanel.MousePanelEventListener {
    final TrackpadManager manager;

    MousePanelEventForwarder(TrackpadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTrackpadEvent(MotionEvent e) {
        manager.gestureController.getTouchHandler().handleTouchEvent(e);
    }
}
