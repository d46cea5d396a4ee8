/*
 * Touch listener that passes every event to the gesture host and then mirrors the finger on the
 * view's pressed state: pressed on down, released on up or cancel.
 */
package com.galsario.remote.whiteboard;

import android.view.MotionEvent;
import android.view.View;

import app.gesture.ContextHost;

class WhiteboardTouchListener implements View.OnTouchListener {
    final ToolbarBinder binder;

    final ContextHost contextHost;

    WhiteboardTouchListener(ToolbarBinder binder, ContextHost contextHost) {
        this.binder = binder;
        this.contextHost = contextHost;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Called for every action before the switch, so the host also sees move and other events.
        contextHost.onTouch(view, event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            view.setPressed(true);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            view.setPressed(false);
            break;
        default:
            break;
        }
        // Returning true consumes every event, so the view's default onTouchEvent handling is
        // skipped.
        return true;
    }
}
