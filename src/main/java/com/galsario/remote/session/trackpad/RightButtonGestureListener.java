/*
 * Routes right-button gestures to MousePanel: a long press latches the button through
 * doRightLongClick, and a confirmed single tap runs doRightClick, which clicks or releases the
 * latch.
 */
package com.galsario.remote.session.trackpad;

import android.view.MotionEvent;

import app.gesture.ContextHost;

class RightButtonGestureListener extends ContextHost.GestureListener {
    final MousePanel panel;

    RightButtonGestureListener(MousePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        MousePanel.logger.trace("MousePanel::onLongPress R");
        panel.doRightLongClick();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        MousePanel.logger.trace("MousePanel::onSingleTapConfirmed R");
        panel.doRightClick();
        return true;
    }
}
