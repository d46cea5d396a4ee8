/*
 * Per-button store shared by the panel, the dispatcher and the touch listener: native key codes
 * and latched or pressed state, both keyed by view id.
 */
package com.galsario.remote.hotkey;

import java.util.HashMap;
import java.util.Map;

public class KeyState {
    private Map<Integer, int[]> keyCodes;
    private Map<Integer, Boolean> pressedStates;
    
    public KeyState(int servicePlatform) {
        keyCodes = new HashMap<Integer, int[]>();
        pressedStates = new HashMap<Integer, Boolean>();
    }
    
    public void setPressed(int viewId, boolean isPressed) {
        pressedStates.put(viewId, Boolean.valueOf(isPressed));
    }
    
    /**
     * Unboxes the stored value, so the id must have been set before; `attachTouchListeners` does
     * this for each `HotkeyImage`.
     */
    public boolean isPressed(int viewId) {
        return pressedStates.get(viewId).booleanValue();
    }
    
    /**
     * Returns null for an id with no codes.
     */
    public int[] getKeyCodes(int viewId) {
        return keyCodes.get(viewId);
    }
    
    public void setKeyCodes(int viewId, int[] codes) {
        keyCodes.put(viewId, codes);
    }
}
