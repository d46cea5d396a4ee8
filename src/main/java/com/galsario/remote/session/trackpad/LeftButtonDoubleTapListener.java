/*
 * Handles a double tap on the left button by first forwarding the event to the panel's
 * eventListener, which must already be set. Then, if a long press has latched the left button, it
 * sends the left release (code 6) and deselects the button.
 */
package com.galsario.remote.session.trackpad;

import android.view.MotionEvent;

import app.gesture.ContextHost;
import com.galsario.remote.utils.InputHelper;

class LeftButtonDoubleTapListener extends ContextHost.DoubleTapListener {
    final MousePanel panel;

    LeftButtonDoubleTapListener(MousePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onDoubleTapDownToUp(MotionEvent e) {
        MousePanel.logger.trace("MousePanel::onDoubleTapDownToUp L");
        panel.eventListener.onTrackpadEvent(e);
        if (panel.leftPressed) {
            panel.leftPressed = false;
            InputHelper.sendMouseEvent(6, (int) panel.cursor.getPointerSensitivity(), (int) panel.cursor.getPointerAcceleration(), 0);
            panel.leftButton.setSelected(false);
        }
        return true;
    }
}
