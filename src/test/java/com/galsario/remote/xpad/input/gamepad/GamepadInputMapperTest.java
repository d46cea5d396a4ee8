package com.galsario.remote.xpad.input.gamepad;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.xpad.XpadScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.RemoteComputer;

/**
 * A physical game controller during a session: DesktopActivity wraps its key listener with
 * DefaultGamepadMapper, which forwards the pad's buttons to the remote as a button mask.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class GamepadInputMapperTest {
    private ActivityController<DesktopActivity> controller;
    private RemoteComputer pc;

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    private static KeyEvent key(int action, int code, int deviceId, int source) {
        long t = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, code, a repeat count of 0, meta state
        // 0, the device id, scan code 0, flags 0 and the input source. The source is what
        // separates pad events from keyboard ones.
        return new KeyEvent(t, t, action, code, 0, 0, deviceId, 0, 0, source);
    }

    /** Joystick events in the record as "type mask pad". */
    private static List<String> joystick(RemoteComputer pc) {
        List<String> list = new ArrayList<String>();
        for (RemoteComputer.Input in : pc.inputs("joystick")) {
            // args[0] is printed in hex and args[1], args[2] in decimal, matching the expected
            // strings.
            list.add(Long.toHexString(in.args[0]) + " " + in.args[1] + " " + in.args[2]);
        }
        return list;
    }

    /** A session on the stand-in computer, with its record cleared. */
    private DesktopActivity session() throws Exception {
        controller = XpadScreen.session("office");
        pc = StandInSession.peer();
        // Clearing after the session opens means only the test's own events are counted.
        pc.clearInputs();
        return controller.get();
    }

    @Test
    public void controllerButtonsReachTheRemoteAsAButtonMask() throws Exception {
        DesktopActivity a = session();
        a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7, InputDevice.SOURCE_GAMEPAD));
        a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y, 7, InputDevice.SOURCE_GAMEPAD));
        a.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 7, InputDevice.SOURCE_GAMEPAD));
        // a second pad gets number 1
        a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 9, InputDevice.SOURCE_GAMEPAD));
        List<String> expected = new ArrayList<String>();
        // Masks accumulate per pad: A sets 1, Y adds 8 to make 9, and releasing A leaves 8. Device
        // 7 is the first pad, so it is pad 0.
        expected.add("40004001 1 0");
        expected.add("40004001 9 0");
        expected.add("40004001 8 0");
        expected.add("40004001 136 1");
        assertEquals(expected, joystick(pc));
        // no key events went out for them
        assertEquals(0, pc.inputs("key").size());

        // a keyboard's keys still reach the session's key handling
        a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 3, InputDevice.SOURCE_KEYBOARD));
        a.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 3, InputDevice.SOURCE_KEYBOARD));
        List<RemoteComputer.Input> keys = pc.inputs("key");
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_A, keys.get(0).args[1]);
        // The keyboard events added no joystick inputs, so the count is still four.
        assertEquals(4, joystick(pc).size());
    }

    @Test
    public void padBackButtonSetsItsBitInTheMask() throws Exception {
        DesktopActivity a = session();
        a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 7, InputDevice.SOURCE_GAMEPAD));
        a.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 7, InputDevice.SOURCE_GAMEPAD));
        List<String> expected = new ArrayList<String>();
        // A Back key from a gamepad source counts as a pad button: pressing it gives mask 64 and
        // releasing it returns the mask to 0 on pad 0.
        expected.add("40004001 64 0");
        expected.add("40004001 0 0");
        assertEquals(expected, joystick(pc));
    }
}
