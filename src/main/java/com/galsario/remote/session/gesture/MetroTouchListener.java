/*
 * Maps raw multi-pointer touches to remote touch events, giving each Android pointer id a slot
 * number from 0 to 31 that is sent with every event for that finger. A down claims the lowest free
 * slot and sends code 16, and a move resends code 16 for every tracked pointer. An up sends code
 * 17 and frees the slot, while a cancel sends code 17 for all tracked pointers and then clears the
 * map. Every event is reported as consumed.
 */
package com.galsario.remote.session.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.utils.InputHelper;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetroTouchListener implements View.OnTouchListener {
    private final static Logger log = LoggerFactory.getLogger("ST-View");
    /**
     * Maps pointer id to slot number; no two pointers share a slot, because a slot is only handed
     * out when no entry holds it.
     */
    private Hashtable<Integer, Integer> activePointers = new Hashtable<Integer, Integer>();

    public MetroTouchListener() {
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        int index, activePointerId;
        final int action = event.getActionMasked();

        switch(action){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                index = event.getActionIndex();
                activePointerId = event.getPointerId(index);

                log.trace("MetroOnGestureListener::onTouch DOWN" +
                        " actionIndex:" + index +
                        " pointerId:" + activePointerId +
                        " pointerIndex:" + event.findPointerIndex(activePointerId));

                // assign the first free touch slot to the new pointer
                if (!activePointers.containsKey(activePointerId)) {
                    // A down for a pointer id that already holds a slot is ignored.
                    // Hashtable.contains tests values, so this finds the lowest slot held by no
                    // pointer: with slots 0 and 2 taken, a new pointer gets 1. If all 32 slots are
                    // taken, the pointer gets none, nothing is sent, and its later moves and ups
                    // are ignored.
                    for (int i = 0; i < 32; i++) {
                        if (!activePointers.contains(i)) {
                            activePointers.put(activePointerId, i);
                            InputHelper.sendMouseEvent(
                                    16,
                                    (int) event.getX(index), (int) event.getY(index), i);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                index = event.getActionIndex();
                activePointerId = event.getPointerId(event.getActionIndex());

                log.trace("MetroOnGestureListener::onTouch MOVE" +
                        " actionIndex:" + index +
                        " pointerId:" + activePointerId +
                        " pointerIndex:" + event.findPointerIndex(activePointerId));
                // A move event carries every active pointer, so all tracked pointers are resent
                // rather than only the one at the action index.
                sendTrackedPointers(event, 16);
                break;
            case MotionEvent.ACTION_CANCEL:
                index = event.getActionIndex();
                activePointerId = event.getPointerId(index);
                log.error("MetroOnGestureListener::onTouch CANCEL" +
                        " actionIndex:" + index +
                        " pointerId:" + activePointerId +
                        " pointerIndex:" + event.findPointerIndex(activePointerId));
                // A cancelled gesture releases every tracked pointer and frees all slots.
                sendTrackedPointers(event, 17);
                activePointers.clear();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                index = event.getActionIndex();
                activePointerId = event.getPointerId(index);
                log.trace("MetroOnGestureListener::onTouch UP" +
                        " actionIndex:" + index +
                        " pointerId:" + activePointerId +
                        " pointerIndex:" + event.findPointerIndex(activePointerId));

                // A pointer that never got a slot, for example because all 32 were taken, produces
                // no event when it is released.
                if (activePointers.containsKey(activePointerId)) {
                    int touchId = (int)activePointers.get(activePointerId);
                    InputHelper.sendMouseEvent(
                            17,
                            (int)event.getX(index), (int)event.getY(index), touchId);
                    // Removing the entry frees its slot for the next down.
                    activePointers.remove(activePointerId);
                }
            break;
            default: break;
        }
        return true;
    }

    // Sends the given mouse event for every pointer of the event that holds a slot.
    private void sendTrackedPointers(MotionEvent event, int mouseEvent) {
        // Pointers without a slot are skipped, so fewer events than pointers may be sent.
        for (int index = 0; index < event.getPointerCount(); index++) {
            int pointerId = event.getPointerId(index);
            if (activePointers.containsKey(pointerId)) {
                int touchId = activePointers.get(pointerId);
                InputHelper.sendMouseEvent(mouseEvent,
                        (int)event.getX(index), (int)event.getY(index), touchId);
            }
        }
    }
}
