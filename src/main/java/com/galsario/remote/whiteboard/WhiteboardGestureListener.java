/*
 * Gesture callback that resets the whiteboard toolbar on a long press. When no whiteboard was
 * given it changes nothing but still reports the press as handled.
 */
package com.galsario.remote.whiteboard;

import android.view.MotionEvent;

import app.gesture.ContextHost;

class WhiteboardGestureListener extends ContextHost.GestureListener {

    final ToolbarBinder binder;
    final WhiteboardContext whiteboard;

    WhiteboardGestureListener(ToolbarBinder binder, WhiteboardContext whiteboard) {
        this.binder = binder;
        this.whiteboard = whiteboard;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        if (whiteboard != null)
            whiteboard.resetToolbar();
        return true;
    }
}
