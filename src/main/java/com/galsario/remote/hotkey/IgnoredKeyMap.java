/*
 * Android key codes that `SoftKeyboard.onKey` never forwards; only the keys matter, because
 * lookups use `containsKey`.
 */
package com.galsario.remote.hotkey;

import android.view.KeyEvent;

import java.util.HashMap;

/**
 * Ignored keys.
 */
final class IgnoredKeyMap extends HashMap<Integer, Integer> {
    /**
     * Volume, back and menu keys are filtered.
     */
    IgnoredKeyMap() {
        put(KeyEvent.KEYCODE_VOLUME_UP, null);
        put(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        put(KeyEvent.KEYCODE_VOLUME_MUTE, null);
        put(KeyEvent.KEYCODE_BACK, null);
        put(KeyEvent.KEYCODE_MENU, null);
    }
}
