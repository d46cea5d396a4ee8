/*
 * Intercepts MENU and BACK keys coming from a mouse and, on platforms older than ICS_MR1, turns
 * their presses and releases into native mouse messages; all other keys go to the delegate.
 */
package com.galsario.remote.session.input;

import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyEventHandler extends ForwardingKeyListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public KeyEventHandler(View.OnKeyListener delegate) {
        super(delegate);
    }

    /**
     * Packs y into the high 16 bits and x into the low 16 bits of one int, so x 3 and y 2 give
     * 0x00020003; this class only passes zeros, which gives 0.
     */
    private boolean sendMouseEvent(int msgType, int x, int y, int wheelDelta) {
        int loc = (y << 16) & 0xffff0000;
        loc = (loc | (x & 0xffff));
        JNILib.nativeSendMouseEventX(msgType, loc, wheelDelta);
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Mouse-sourced MENU and BACK are consumed whenever this branch runs, so the delegate
        // never sees them, even where no message is sent.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && InputHelper.hasFlag(event.getSource(), InputDevice.SOURCE_MOUSE)) {
            int mouseMsgType = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    consumed = true;
                    // Press and release use the codes MotionEventTranslator.handleButtons sends
                    // for the tertiary button; any other action sends nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        // We don't need to care about repeated events for now
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                mouseMsgType = 14;
                                break;

                            case KeyEvent.ACTION_UP:
                                mouseMsgType = 15;
                                break;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_BACK:
                    consumed = true;
                    // These match the codes handleButtons sends for the secondary and back
                    // buttons.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                mouseMsgType = 8;
                                break;

                            case KeyEvent.ACTION_UP:
                                mouseMsgType = 9;
                                break;
                        }
                    }
                    break;
            }

            // Stays -1 for other keys, other actions, or ICS_MR1 and later.
            if (mouseMsgType > 0) {
                sendMouseEvent(mouseMsgType, 0, 0, 0);
            }
        }

        // Only pass this event to the delegate if it isn't already consumed
        if (!consumed) {
            consumed = super.onKey(v, keyCode, event);
        }

        return consumed;
    }
}
