/*
 * Routes gestures on the left button to MousePanel: a long press latches the button through
 * doLeftLongClick, and a confirmed single tap runs doLeftClick, which either clicks or releases a
 * latched press.
 */
package com.galsario.remote.session.trackpad;

import android.view.MotionEvent;

import app.gesture.ContextHost;

class LeftButtonGestureListener extends ContextHost.GestureListener {
    final MousePanel panel;

    LeftButtonGestureListener(MousePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        MousePanel.logger.trace("MousePanel::onLongPress L");
        panel.doLeftLongClick();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        MousePanel.logger.trace("MousePanel::onSingleTapConfirmed L");
        panel.doLeftClick();
        return true;
    }
}
