/*
 * Turns mouse input from Android motion events into native mouse messages through InputHelper:
 * pointer moves, button changes and wheel scrolls. One process-wide instance is shared by the
 * generic-motion and touch paths, so the last seen button mask carries across both. resetInstance
 * discards it, so the next getInstance starts with no buttons down. Each handler first checks that
 * the event comes from a mouse and returns false otherwise so callers can forward it; otherwise it
 * reports whether it sent or swallowed the event.
 */
package com.galsario.remote.session.input;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.galsario.remote.utils.InputHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionEventTranslator {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private static MotionEventTranslator instance;

    /**
     * Button bitmask from the previous event, compared with each new event to find presses and
     * releases.
     */
    private int buttonState;

    private MotionEventTranslator() {
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public static synchronized MotionEventTranslator getInstance() {
        if (instance == null) {
            instance = new MotionEventTranslator();
        }

        return instance;
    }

    public boolean handleGenericMotion(MotionEvent event) {
        // Send mouse events for this device if...
        // 1 - the source is a mouse
        // 2 - on ICS and later, the tool type is a mouse
        boolean sendMouseEvents = InputHelper.hasFlag(event.getSource(), InputDevice.SOURCE_MOUSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            sendMouseEvents = sendMouseEvents || InputHelper.hasToolType(event, MotionEvent.TOOL_TYPE_MOUSE);
        }

        if (!sendMouseEvents) {
            // Not a mouse
            return false;
        }

        boolean consumed = true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_MOVE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    handleButtons(event, false);
                }

                // Hover moves from a stylus source return false so callers pass them on, after any
                // button changes have already been sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && InputHelper.hasFlag(event.getSource(), InputDevice.SOURCE_STYLUS)) {
                    logger.warn("ignore stylus device hover move");
                    consumed = false;
                } else {
                    // Historical samples are sent oldest first, before the current position, so
                    // batched moves are not skipped.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        final int histX = (int)event.getHistoricalX(i);
                        final int histY = (int)event.getHistoricalY(i);
                        InputHelper.sendMouseEvent(10, histX, histY, 0);
                    }

                    final int x = (int)event.getX();
                    final int y = (int)event.getY();
                    InputHelper.sendMouseEvent(10, x, y, 0);
                }
                break;

            // Enter and exit count as consumed but send nothing.
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_EXIT:
                return consumed;

            case MotionEvent.ACTION_SCROLL:
                // A scroll value of 1.0 becomes -20 and 0.5 becomes -10; the negative multiplier
                // flips the Android axis direction.
                final float multiplier = -20;
                final float scrollDeltaH = event.getAxisValue(MotionEvent.AXIS_HSCROLL) * multiplier;
                final float scrollDeltaV = event.getAxisValue(MotionEvent.AXIS_VSCROLL) * multiplier;

                final int dHor = Math.round(scrollDeltaH);
                final int dVer = Math.round(scrollDeltaV);

                InputHelper.sendWheel(dHor, dVer);
                break;

            default:
                consumed = false;
        }

        return consumed;
    }


    /**
     * Handles mouse presses, releases, drags and cancels delivered as touch events, returning true
     * for those four actions so they never reach the touch delegate.
     */
    public boolean handleTouch(MotionEvent event) {
        // Send mouse events for this device if...
        // 1 - the source is a mouse
        // 2 - on ICS and later, the tool type is a mouse
        boolean sendMouseEvents = InputHelper.hasFlag(event.getSource(), InputDevice.SOURCE_MOUSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            sendMouseEvents = sendMouseEvents || InputHelper.hasToolType(event, MotionEvent.TOOL_TYPE_MOUSE);
        }

        if (!sendMouseEvents) {
            // Not a mouse
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // fall-thru

            case MotionEvent.ACTION_UP:
                // fall-thru

            case MotionEvent.ACTION_MOVE:
                // fall-thru

            case MotionEvent.ACTION_CANCEL:
                handleButtons(event, true);
                // Only moves carry position updates; down, up and cancel report just button
                // changes.
                if (MotionEvent.ACTION_MOVE == event.getActionMasked()) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        final int histX = (int)event.getHistoricalX(i);
                        final int histY = (int)event.getHistoricalY(i);
                        InputHelper.sendMouseEvent(10, histX, histY, 0);
                    }

                    final int x = (int)event.getX();
                    final int y = (int)event.getY();
                    InputHelper.sendMouseEvent(10, x, y, 0);
                }
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Derives presses and releases by comparing masks: with old PRIMARY and new SECONDARY,
     * downButtons is SECONDARY and upButtons is PRIMARY. Later checks overwrite earlier ones, so
     * at most one message goes out per event and a release wins over a press; in that example only
     * the primary release, 6, is sent.
     */
    private boolean handleButtons(MotionEvent event, boolean useTouchCoordinates) {
        int newButtonState = event.getButtonState();
        int downButtons = ~buttonState & newButtonState;
        int upButtons = buttonState & ~newButtonState;

        // Stored before sending so the next event compares against this one even if nothing is
        // sent.
        buttonState = newButtonState;

        int mouseMsgType = -1;

        if ((downButtons & MotionEvent.BUTTON_PRIMARY) != 0) {
            // left button pressed
            mouseMsgType = 5;
        }

        if ((downButtons & MotionEvent.BUTTON_TERTIARY) != 0) {
            // center button pressed
            mouseMsgType = 14;
        }

        if ((downButtons & MotionEvent.BUTTON_SECONDARY) != 0) {
            // second button pressed
            mouseMsgType = 8;
        }

        if ((downButtons & MotionEvent.BUTTON_BACK) != 0) {
            // back pressed
            mouseMsgType = 8;
        }

        if ((upButtons & MotionEvent.BUTTON_PRIMARY) != 0) {
            // left button released
            mouseMsgType = 6;
        }

        if ((upButtons & MotionEvent.BUTTON_TERTIARY) != 0) {
            // center button released
            mouseMsgType = 15;
        }

        if ((upButtons & MotionEvent.BUTTON_SECONDARY) != 0) {
            // second button released
            mouseMsgType = 9;
        }

        if ((upButtons & MotionEvent.BUTTON_BACK) != 0) {
            // back released
            mouseMsgType = 9;
        }

        boolean btnProcessed = false;
        if (mouseMsgType != -1) {
            logger.trace("type:{}({})", InputHelper.mouseMsgToString(mouseMsgType), mouseMsgType);
            // The message carries the event's current position, so the remote press lands where
            // the pointer is.
            InputHelper.sendMouseEvent(mouseMsgType, (int) event.getX(), (int) event.getY(), 0);
            btnProcessed = true;
        }
        return btnProcessed;
    }
}
