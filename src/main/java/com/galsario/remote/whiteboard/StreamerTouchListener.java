/*
 * Routes touch events from the gesture handler into the whiteboard canvas along with the
 * annotation session's current zoom state.
 */
package com.galsario.remote.whiteboard;

import android.view.MotionEvent;

import com.galsario.remote.session.gesture.TouchGestureHandler;

/**
 * Forwards touch events to the whiteboard canvas.
 */
class StreamerTouchListener implements TouchGestureHandler.TouchEventCallback {
    final WhiteboardContext owner;

    StreamerTouchListener(WhiteboardContext owner) {
        this.owner = owner;
    }
    @Override
    public boolean onEvent(int action, MotionEvent e) {
        // The canvas result is returned as-is, so false means it skipped the event because it was
        // hidden or had several pointers.
        return owner.canvasView.handleTouch(e, owner.annoSession.getZoomState());
    }
}
