/*
 * Turns touches on hotkey bar buttons into remote keyboard events and into notifications for
 * registered observers. `handleKeyEvent` forwards each `MotionEvent` to `handleKeyAction`, which
 * branches on down/up and on the button's view id. It records pressed state in the caller's
 * `KeyState`, tells observers with a `HotkeyEvent` carrying a view id and a flag, and sends native
 * key codes with action 1 for down and 2 for up. Ctrl, Alt, Shift and Cmd latch: a tap toggles
 * them, and `releaseModifiers` clears them after certain keys.
 */
package com.galsario.remote.hotkey;

import android.database.Observable;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.InputHelper;

import java.util.Iterator;
import java.util.Observer;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotkeyDispatcher extends Observable {
    private final static Logger logger = LoggerFactory.getLogger("ST-Main");
    
    /**
     * Observer payload; every call in this file fills `keyCode` with a view id, either a button or
     * a bar container, not a platform key code.
     */
    static public class HotkeyEvent {
        public int keyCode;
        public boolean pressed;
        public HotkeyEvent(int keyCode, boolean pressed) {
            this.keyCode = keyCode;
            this.pressed = pressed;
        }
    }
    
    /**
     * `keycodes` is whatever `KeyState` holds for this id, possibly null; `sendKeyCodes` treats
     * null as nothing to send.
     */
    private void handleKeyAction(KeyState keyState, MotionEvent ev, int code) {        
        final int[] keycodes = keyState.getKeyCodes(code);
        
        // Only down and up are handled; move and cancel events fall through both branches and
        // change nothing.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            switch (code) {
            // MACRO keys
            case R.id.key_ctrl_alt_del:
                // On down the macro key is only marked and highlighted; its event goes out on
                // release.
                keyState.setPressed(code, true);
                notifyObservers(code, true);
                break;
            // Popup Keyboard Configuration
            case R.id.key_settings:
                notifyObservers(code, true);
                break;
            // SPECIAL keys
            case R.id.key_ctrl:
            case R.id.key_alt_or_opt:
            case R.id.key_shift:
            case R.id.key_cmd:
                // Modifiers toggle on down. Example: Ctrl not latched gives pressed = true, state
                // true, highlight on, codes sent with action 1; the next tap stores false and
                // sends action 2.
                boolean pressed = !keyState.isPressed(code);
                keyState.setPressed(code, !keyState.isPressed(code));
                notifyObservers(code, pressed);
                sendKeyCodes(pressed ? 1 : 2, keycodes);
                break;
            // Only highlights; the keyboard-hide work happens on release.
            case R.id.key_keyboard:
                notifyObservers(code, true);
                break;
            // No key codes are sent for this key; its `InputHelper` event is sent on release
            // instead.
            case R.id.key_cmd_l:
                keyState.setPressed(code, true);
                notifyObservers(code, true);
                break;
            // EDITING keys
            default:
                // Appearance keys also pass through here on down, so their codes (if any) are sent
                // with action 1 like editing keys.
                keyState.setPressed(code, true);
                notifyObservers(code, true);
                sendKeyCodes(1, keycodes);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Key states change here
            switch (code) {
            // MACRO keys
            case R.id.key_ctrl_alt_del:
                // The highlight is cleared before the `InputHelper` event with arguments (1, 0)
                // goes out.
                keyState.setPressed(code, false);
                notifyObservers(code, false);
                InputHelper.sendKeyboardEvent(1, 0);
                break;
            // Popup Keyboard Configuration
            case R.id.key_settings:
                notifyObservers(code, false);
                break;
            // Special keys
            case R.id.key_ctrl:
            case R.id.key_alt_or_opt:
            case R.id.key_shift:
            case R.id.key_cmd:
                // Nothing to do on keyup
                break;
            case R.id.key_keyboard:
                // Latched modifiers are released before observers see the key up; the panel then
                // hides the input method and dismisses itself.
                releaseModifiers(keyState);
                notifyObservers(code, false);
                break;
            case R.id.key_cmd_l:
                keyState.setPressed(code, false);
                notifyObservers(code, false);
                InputHelper.sendKeyboardEvent(2, 0);
                break;
            // APPEARANCE keys
            case R.id.key_common_more:
                // Appearance keys report container ids, which the panel shows or hides rather than
                // highlights. Example: releasing `key_common_more` shows `hotkeybar_combo` and
                // hides `hotkeybar_common`.
                notifyObservers(code, false);
                notifyObservers(R.id.hotkeybar_combo, true);
                notifyObservers(R.id.hotkeybar_common, false);
                break;
            case R.id.key_combo_back:
                notifyObservers(code, false);
                notifyObservers(R.id.hotkeybar_combo, false);
                notifyObservers(R.id.hotkeybar_common, true);
                break;
            case R.id.key_function:
                notifyObservers(code, false);
                notifyObservers(R.id.hotkeybar_combo, false);
                notifyObservers(R.id.hotkeybar_function, true);
                break;
            case R.id.key_function_back:
                notifyObservers(code, false);
                notifyObservers(R.id.hotkeybar_combo, true);
                notifyObservers(R.id.hotkeybar_function, false);
                break;
            case R.id.key_direction:
                notifyObservers(code, false);
                notifyObservers(R.id.hotkeybar_combo, false);
                notifyObservers(R.id.hotkeybar_direction, true);
                break;
            case R.id.key_direction_back:
                notifyObservers(code, false);
                notifyObservers(R.id.hotkeybar_combo, true);
                notifyObservers(R.id.hotkeybar_direction, false);
                break;
            // EDITING keys
            default:
                // Release of an ordinary key; key codes go out below with action 2.
                keyState.setPressed(code, false);
                notifyObservers(code, false);
                // Del with Ctrl and Alt latched sends a Del key up and then the same macro event as
                // the Ctrl+Alt+Del key.
                if (code == R.id.key_del && keyState.isPressed(R.id.key_ctrl)
                        && keyState.isPressed(R.id.key_alt_or_opt)) {
                    // Ctrl + Alt + Del held on the hotkey bar
                    sendKeyCodes(2, keycodes);
                    InputHelper.sendKeyboardEvent(1, 0);
                } else {
                    sendKeyCodes(2, keycodes);
                }
                // Only Tab, Mac Tab, Del and Esc release modifiers here; other editing keys leave
                // them latched. Tab keeps them while Alt is latched, so Alt stays down across
                // repeated Tab taps.
                if (code == R.id.key_tab) {
                    if (!keyState.isPressed(R.id.key_alt_or_opt)) {
                        this.releaseModifiers(keyState);
                    }
                } else if (code == R.id.key_tab_mac) {
                    // Same rule for the Mac Tab key, keyed on Cmd instead of Alt.
                    if (!keyState.isPressed(R.id.key_cmd)) {
                        this.releaseModifiers(keyState);
                    }
                } else if (code == R.id.key_del || code == R.id.key_esc) {
                    // Del and Esc release every latched modifier unconditionally.
                    this.releaseModifiers(keyState);
                }
            }
        }
    }
    
    public void handleKeyEvent(KeyState keyState, MotionEvent ev, int viewId) {
        handleKeyAction(keyState, ev, viewId);
    }
    
    /**
     * Walks `mObservers` inherited from `android.database.Observable`, handing each observer a
     * fresh event and a null `Observable` argument.
     */
    private void notifyObservers(int viewId, boolean pressed) {
        Iterator<Observer> iter = mObservers.iterator();
        while (iter.hasNext()) {
            Observer ob = iter.next();
            ob.update(null, new HotkeyEvent(viewId, pressed));
        }
    }
    
    /**
     * Checks Shift, Ctrl, Cmd, then Alt; each latched one is unmarked, unhighlighted and sent as
     * key up. `isPressed` is called for all four ids, so each needs an entry in `KeyState`.
     */
    public void releaseModifiers(KeyState keyState) {
        if (keyState.isPressed(R.id.key_shift)) {
            keyState.setPressed(R.id.key_shift, false);
            notifyObservers(R.id.key_shift, false);
            sendKeyCodes(2, keyState.getKeyCodes(R.id.key_shift));
        }
        
        if (keyState.isPressed(R.id.key_ctrl)) {
            keyState.setPressed(R.id.key_ctrl, false);
            notifyObservers(R.id.key_ctrl, false);
            sendKeyCodes(2, keyState.getKeyCodes(R.id.key_ctrl));
        }
        
        if (keyState.isPressed(R.id.key_cmd)) {
            keyState.setPressed(R.id.key_cmd, false);
            notifyObservers(R.id.key_cmd, false);
            sendKeyCodes(2, keyState.getKeyCodes(R.id.key_cmd));
        }

        if (keyState.isPressed(R.id.key_alt_or_opt)) {
            keyState.setPressed(R.id.key_alt_or_opt, false);
            notifyObservers(R.id.key_alt_or_opt, false);
            sendKeyCodes(2, keyState.getKeyCodes(R.id.key_alt_or_opt));
        }
    }
    
    // action: 1 = key down, 2 = key up
    private void sendKeyCodes(int action, int[] keycodes) {
        // send key codes
        if (keycodes == null) {
            return;
        }
        for (int keyCode:keycodes) {
            // One native call per code, in array order, with -1 in the third argument.
            JNILib.nativeSendKeyboardEvent(action, keyCode, -1);
        }
    }
}
