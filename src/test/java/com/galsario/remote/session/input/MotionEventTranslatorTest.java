package com.galsario.remote.session.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.RemoteComputer;

/** A mouse on the device drives the remote pointer directly, in any touch mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class MotionEventTranslatorTest {
    private ActivityController<DesktopActivity> controller;

    @After
    public void tearDown() {
        // Closes the session that the test opened, so the next test starts without it.
        StandInSession.close(controller);
    }

    /**
     * Builds a one-pointer event whose tool type is mouse and whose source is SOURCE_MOUSE, so it
     * is handled as a mouse and not as a finger. The down and event times are the same instant.
     * Meta state, device id, edge flags and flags are all 0, and precision is 1.
     */
    private static MotionEvent mouse(int action, float x, float y, int buttons, float vscroll) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].x = x;
        coords[0].y = y;
        // The vertical scroll axis is set on every event, but only the ACTION_SCROLL call below
        // passes a non-zero value.
        coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, vscroll);
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 1, props, coords, 0, buttons, 1, 1, 0, 0,
                InputDevice.SOURCE_MOUSE, 0);
    }

    @Test
    public void mouseMovesClicksAndWheels() {
        controller = StandInSession.open("office");
        View screen = controller.get().getWindow().getDecorView();
        RemoteComputer pc = StandInSession.peer();
        // Clears the inputs recorded before this point, so the exact string compared below holds
        // only what the four events produced.
        pc.clearInputs();

        screen.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, 100, 50, 0, 0));
        assertArrayEquals(new int[] { 200, 100 }, pc.pointer());
        screen.dispatchTouchEvent(mouse(MotionEvent.ACTION_DOWN, 110, 60, MotionEvent.BUTTON_PRIMARY, 0));
        screen.dispatchTouchEvent(mouse(MotionEvent.ACTION_UP, 110, 60, 0, 0));
        screen.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_SCROLL, 110, 60, 0, 1));
        StandInSession.afterTap();

        StringBuilder sent = new StringBuilder();
        for (RemoteComputer.Input in : pc.inputs()) {
            // Renders each input as "kind code, ", taking the code from args[0].
            sent.append(in.kind).append(' ').append(in.args[0]).append(", ");
        }
        // one move, one click (no tap of the gesture pad besides), one wheel step up
        assertEquals("mouseX 10, mouseX 5, mouseX 6, mouse 11, ", sent.toString());
        // The wheel's dy sits in the high 16 bits of args[3]. The cast to short keeps its sign, so
        // a vscroll of +1 must arrive as -20.
        assertEquals(-20, (short) (pc.inputs("mouse").get(0).args[3] >> 16));
        // The pointer ends where the down/up pair was sent: 110,60 doubled is 220,120.
        assertArrayEquals(new int[] { 220, 120 }, pc.pointer());
    }
}
