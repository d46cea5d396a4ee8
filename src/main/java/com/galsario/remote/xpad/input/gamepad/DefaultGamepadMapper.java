package com.galsario.remote.xpad.input.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class DefaultGamepadMapper extends GamepadInputMapper {

    public DefaultGamepadMapper() {
        // Map known buttons to the button bitmask that we will transmit
        mapButton(KeyEvent.KEYCODE_BUTTON_A, 0);
        mapButton(KeyEvent.KEYCODE_BUTTON_B, 1);
        mapButton(KeyEvent.KEYCODE_BUTTON_X, 2);
        mapButton(KeyEvent.KEYCODE_BUTTON_Y, 3);
        mapButton(KeyEvent.KEYCODE_BUTTON_L1, 4);
        mapButton(KeyEvent.KEYCODE_BUTTON_R1, 5);
        mapButton(KeyEvent.KEYCODE_BACK, 6);
        mapButton(KeyEvent.KEYCODE_BUTTON_START, 7);
        mapButton(KeyEvent.KEYCODE_BUTTON_THUMBL, 8);
        mapButton(KeyEvent.KEYCODE_BUTTON_THUMBR, 9);

        // Each pair of axes is packed into a single event value
        addAxisMapping(new DualAxisMapping(0x40004003, MotionEvent.AXIS_X, MotionEvent.AXIS_Y));
        addAxisMapping(new DualAxisMapping(0x40004002, 0x0F, 0x10));
        addAxisMapping(new DualAxisMapping(0x40004009, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ));
        addAxisMapping(new DualAxisMapping(0x4000400A, 0x11, 0x12));

    }
}
