/*
 * Handles a double tap on the right button: if a long press latched it, it sends the right release
 * (code 9) and deselects the button. Unlike the left button, the event is not forwarded.
 */
package com.galsario.remote.session.trackpad;

import android.view.MotionEvent;

import app.gesture.ContextHost;
import com.galsario.remote.utils.InputHelper;

class RightButtonDoubleTapListener extends ContextHost.DoubleTapListener {
    final MousePanel panel;

    RightButtonDoubleTapListener(MousePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onDoubleTapDownToUp(MotionEvent e) {
        MousePanel.logger.trace("MousePanel::onDoubleTapDownToUp R");
        if (panel.rightPressed) {
            panel.rightPressed = false;
            InputHelper.sendMouseEvent(9, (int) panel.cursor.getPointerSensitivity(), (int) panel.cursor.getPointerAcceleration(), 0);
            panel.rightButton.setSelected(false);
        }
        return true;
    }
}
