/*
 * Builds fixed tables that pair each on-screen key or mouse button with a drawable resource and an
 * EventCode, grouped as letters, digits, function keys, arrows, special keys and mouse buttons.
 * iconFor looks an event code up across those tables to get its drawable, and categoryOf sorts a
 * code into a numeric group by which table holds it. All state is static and final, filled once
 * when the class is initialised, and both lookups are linear scans with no caching that return 0
 * when nothing matches.
 */
package com.galsario.remote.xpad.b;

import com.galsario.remote.xpad.profile.dao.EventCode;

import jp.co.soliton.securedesktop.client.R;

 public class KeyIcon {
    public final int iconRes;
    public final EventCode eventCode;
    /**
     * Both constructors set this and flags to 0, so no entry built here carries modifiers or
     * flags.
     */
    public final int modifiers;
    public final int flags;
    /**
     * Null from the two-argument constructor; in the tables only the punctuation entries of
     * specialKeys pass one, holding the character the key types.
     */
    public final String label;

    public KeyIcon(int iconRes, EventCode eventCode) {
        this.iconRes = iconRes;
        this.eventCode = eventCode;
        this.modifiers = 0;
        this.flags = 0;
        this.label = null;
    }

    public KeyIcon(int iconRes, EventCode eventCode, String label) {
        this.iconRes = iconRes;
        this.eventCode = eventCode;
        this.modifiers = 0;
        this.flags = 0;
        this.label = label;
    }

    /**
     * Twenty-six entries in alphabetical order, so letterKeys[2] is C; categoryOf reports any of
     * them as 0.
     */
    public static final KeyIcon[] letterKeys = {
            new KeyIcon(R.drawable.csg_icon_a, EventCode.KEYCODE_A),
            new KeyIcon(R.drawable.csg_icon_b, EventCode.KEYCODE_B),
            new KeyIcon(R.drawable.csg_icon_c, EventCode.KEYCODE_C),
            new KeyIcon(R.drawable.csg_icon_d, EventCode.KEYCODE_D),
            new KeyIcon(R.drawable.csg_icon_e, EventCode.KEYCODE_E),
            new KeyIcon(R.drawable.csg_icon_f, EventCode.KEYCODE_F),
            new KeyIcon(R.drawable.csg_icon_g, EventCode.KEYCODE_G),
            new KeyIcon(R.drawable.csg_icon_h, EventCode.KEYCODE_H),
            new KeyIcon(R.drawable.csg_icon_i, EventCode.KEYCODE_I),
            new KeyIcon(R.drawable.csg_icon_j, EventCode.KEYCODE_J),
            new KeyIcon(R.drawable.csg_icon_k, EventCode.KEYCODE_K),
            new KeyIcon(R.drawable.csg_icon_l, EventCode.KEYCODE_L),
            new KeyIcon(R.drawable.csg_icon_m, EventCode.KEYCODE_M),
            new KeyIcon(R.drawable.csg_icon_n, EventCode.KEYCODE_N),
            new KeyIcon(R.drawable.csg_icon_o, EventCode.KEYCODE_O),
            new KeyIcon(R.drawable.csg_icon_p, EventCode.KEYCODE_P),
            new KeyIcon(R.drawable.csg_icon_q, EventCode.KEYCODE_Q),
            new KeyIcon(R.drawable.csg_icon_r, EventCode.KEYCODE_R),
            new KeyIcon(R.drawable.csg_icon_s, EventCode.KEYCODE_S),
            new KeyIcon(R.drawable.csg_icon_t, EventCode.KEYCODE_T),
            new KeyIcon(R.drawable.csg_icon_u, EventCode.KEYCODE_U),
            new KeyIcon(R.drawable.csg_icon_v, EventCode.KEYCODE_V),
            new KeyIcon(R.drawable.csg_icon_w, EventCode.KEYCODE_W),
            new KeyIcon(R.drawable.csg_icon_x, EventCode.KEYCODE_X),
            new KeyIcon(R.drawable.csg_icon_y, EventCode.KEYCODE_Y),
            new KeyIcon(R.drawable.csg_icon_z, EventCode.KEYCODE_Z),
    };

    /**
     * Entries 0 to 9 in order, so digitKeys[i] holds KEYCODE_i; categoryOf reports them as 1.
     */
    public static final KeyIcon[] digitKeys = {
            new KeyIcon(R.drawable.csg_icon_0, EventCode.KEYCODE_0),
            new KeyIcon(R.drawable.csg_icon_1, EventCode.KEYCODE_1),
            new KeyIcon(R.drawable.csg_icon_2, EventCode.KEYCODE_2),
            new KeyIcon(R.drawable.csg_icon_3, EventCode.KEYCODE_3),
            new KeyIcon(R.drawable.csg_icon_4, EventCode.KEYCODE_4),
            new KeyIcon(R.drawable.csg_icon_5, EventCode.KEYCODE_5),
            new KeyIcon(R.drawable.csg_icon_6, EventCode.KEYCODE_6),
            new KeyIcon(R.drawable.csg_icon_7, EventCode.KEYCODE_7),
            new KeyIcon(R.drawable.csg_icon_8, EventCode.KEYCODE_8),
            new KeyIcon(R.drawable.csg_icon_9, EventCode.KEYCODE_9),
    };

    /**
     * F1 to F12 in order; categoryOf groups these with the digits as 1.
     */
    public static final KeyIcon[] functionKeys = {
            new KeyIcon(R.drawable.csg_icon_f1, EventCode.KEYCODE_F1),
            new KeyIcon(R.drawable.csg_icon_f2, EventCode.KEYCODE_F2),
            new KeyIcon(R.drawable.csg_icon_f3, EventCode.KEYCODE_F3),
            new KeyIcon(R.drawable.csg_icon_f4, EventCode.KEYCODE_F4),
            new KeyIcon(R.drawable.csg_icon_f5, EventCode.KEYCODE_F5),
            new KeyIcon(R.drawable.csg_icon_f6, EventCode.KEYCODE_F6),
            new KeyIcon(R.drawable.csg_icon_f7, EventCode.KEYCODE_F7),
            new KeyIcon(R.drawable.csg_icon_f8, EventCode.KEYCODE_F8),
            new KeyIcon(R.drawable.csg_icon_f9, EventCode.KEYCODE_F9),
            new KeyIcon(R.drawable.csg_icon_f10, EventCode.KEYCODE_F10),
            new KeyIcon(R.drawable.csg_icon_f11, EventCode.KEYCODE_F11),
            new KeyIcon(R.drawable.csg_icon_f12, EventCode.KEYCODE_F12),
    };

    /**
     * Ordered up, down, left, right; categoryOf has no branch for this table, so arrows fall
     * through to 0.
     */
    public static final KeyIcon[] arrowKeys = {
            new KeyIcon(R.drawable.csg_icon_pan_up, EventCode.KEYCODE_UP),
            new KeyIcon(R.drawable.csg_icon_pan_down, EventCode.KEYCODE_DOWN),
            new KeyIcon(R.drawable.csg_icon_pan_left, EventCode.KEYCODE_LEFT),
            new KeyIcon(R.drawable.csg_icon_pan_right, EventCode.KEYCODE_RIGHT),
    };

    /**
     * Modifiers and navigation keys first, then punctuation with its character label; every entry
     * here makes categoryOf return 2.
     */
    public static final KeyIcon[] specialKeys = {
            // modifiers, and navigation
            new KeyIcon(R.drawable.csg_icon_alt_l, EventCode.KEYCODE_LEFT_ALT),
            new KeyIcon(R.drawable.csg_icon_alt_r, EventCode.KEYCODE_RIGHT_ALT),
            new KeyIcon(R.drawable.csg_icon_backspace, EventCode.KEYCODE_BACKSPACE),
            new KeyIcon(R.drawable.csg_icon_caps_lock, EventCode.KEYCODE_CAPS_LOCK),
            new KeyIcon(R.drawable.csg_icon_ctrl_l, EventCode.KEYCODE_LEFT_CTRL),
            new KeyIcon(R.drawable.csg_icon_ctrl_r, EventCode.KEYCODE_RIGHT_CTRL),
            new KeyIcon(R.drawable.csg_icon_del, EventCode.KEYCODE_FORWARD_DEL),
            new KeyIcon(R.drawable.csg_icon_end, EventCode.KEYCODE_END),
            new KeyIcon(R.drawable.csg_icon_enter, EventCode.KEYCODE_ENTER),
            new KeyIcon(R.drawable.csg_icon_esc, EventCode.KEYCODE_ESCAPE),
            new KeyIcon(R.drawable.csg_icon_btn_home, EventCode.KEYCODE_HOME),
            new KeyIcon(R.drawable.csg_icon_insert, EventCode.KEYCODE_INSERT),
            new KeyIcon(R.drawable.csg_icon_num_lock, EventCode.KEYCODE_NUM_LOCK),
            new KeyIcon(R.drawable.csg_icon_pagedown, EventCode.KEYCODE_PAGEDOWN),
            new KeyIcon(R.drawable.csg_icon_pageup, EventCode.KEYCODE_PAGEUP),
            new KeyIcon(R.drawable.csg_icon_shift_l, EventCode.KEYCODE_LEFT_SHIFT),
            new KeyIcon(R.drawable.csg_icon_shift_r, EventCode.KEYCODE_RIGHT_SHIFT),
            new KeyIcon(R.drawable.csg_icon_space, EventCode.KEYCODE_SPACE),
            new KeyIcon(R.drawable.csg_icon_tab, EventCode.KEYCODE_TAB),

            // punctuations and symbols
            new KeyIcon(R.drawable.csg_icon_grave, EventCode.KEYCODE_GRAVE, "`"),
            new KeyIcon(R.drawable.csg_icon_sub, EventCode.KEYCODE_SUB, "-"),
            new KeyIcon(R.drawable.csg_icon_equals, EventCode.KEYCODE_EQUALS, "="),
            new KeyIcon(R.drawable.csg_icon_back_slash, EventCode.KEYCODE_BACK_SLASH, "\\"),
            new KeyIcon(R.drawable.csg_icon_left_bracket, EventCode.KEYCODE_LEFT_BRACKET, "["),
            new KeyIcon(R.drawable.csg_icon_right_bracket, EventCode.KEYCODE_RIGHT_BRACKET, "]"),
            new KeyIcon(R.drawable.csg_icon_apostrophe, EventCode.KEYCODE_APOSTROPHE, "'"),
            new KeyIcon(R.drawable.csg_icon_comma, EventCode.KEYCODE_COMMA, ","),
            new KeyIcon(R.drawable.csg_icon_period, EventCode.KEYCODE_PERIOD, "."),
            new KeyIcon(R.drawable.csg_icon_slash, EventCode.KEYCODE_SLASH, "/"),
            new KeyIcon(R.drawable.csg_icon_semicolon, EventCode.KEYCODE_SEMICOLON, ";"),
    };

    /**
     * Left, middle and right click codes, the same ones MouseEventAction turns into button press
     * and release codes; categoryOf does not scan this table, so they yield 0.
     */
    public static final KeyIcon[] mouseButtons = {
            new KeyIcon(R.drawable.csg_mouse_left, EventCode.LEFT_BUTTON_CLICK),
            new KeyIcon(R.drawable.csg_mouse_middle, EventCode.MIDDLE_BUTTON_CLICK),
            new KeyIcon(R.drawable.csg_mouse_right, EventCode.RIGHT_BUTTON_CLICK)
    };

    /**
     * Returns the drawable of the first table entry whose event code equals eventCode, or 0 when
     * no table holds it. The letter, digit, function and arrow tables are scanned only when the
     * code's ordinal, its position in EventCode's declaration, lies inside that table's bounds;
     * the ordinal test only gates the scan, and the match itself is by identity. Example:
     * MIDDLE_BUTTON_CLICK is in none of the earlier tables, misses every special key and is found
     * at mouseButtons[1], returning csg_mouse_middle.
     */
    public static int iconFor(EventCode eventCode) {
        if (eventCode.ordinal() >= EventCode.KEYCODE_A.ordinal() &&
                eventCode.ordinal() <= EventCode.KEYCODE_Z.ordinal()) {
            for (int i = 0; i < letterKeys.length; ++i) {
                if (letterKeys[i].eventCode == eventCode) return letterKeys[i].iconRes;
            }
        }
        if (eventCode.ordinal() >= EventCode.KEYCODE_0.ordinal() &&
                eventCode.ordinal() <= EventCode.KEYCODE_9.ordinal()) {
            for (int i = 0; i < digitKeys.length; ++i) {
                if (digitKeys[i].eventCode == eventCode) return digitKeys[i].iconRes;
            }
        }
        if (eventCode.ordinal() >= EventCode.KEYCODE_F1.ordinal() &&
                eventCode.ordinal() <= EventCode.KEYCODE_F9.ordinal()) {
            for (int i = 0; i < functionKeys.length; ++i) {
                if (functionKeys[i].eventCode == eventCode) return functionKeys[i].iconRes;
            }
        }
        if (eventCode.ordinal() >= EventCode.KEYCODE_DOWN.ordinal() &&
                eventCode.ordinal() <= EventCode.KEYCODE_UP.ordinal()) {
            for (int i = 0; i < arrowKeys.length; ++i) {
                if (arrowKeys[i].eventCode == eventCode) return arrowKeys[i].iconRes;
            }
        }
        // Special keys and mouse buttons have no ordinal gate and are scanned in full whenever no
        // earlier table matched, specials first.
        for (int i = 0; i < specialKeys.length; ++i) {
            if (specialKeys[i].eventCode == eventCode) return specialKeys[i].iconRes;
        }
        for (int i = 0; i < mouseButtons.length; ++i) {
            if (mouseButtons[i].eventCode == eventCode) return mouseButtons[i].iconRes;
        }
        // 0 is returned for a code in none of the six tables.
        return 0;
    }

    /**
     * Classifies by table membership, checking letters, digits, function keys and special keys in
     * that order and returning at the first match: 0 for letters, 1 for digits and function keys,
     * 2 for special keys. Example: KEYCODE_F5 misses the letters and digits, matches functionKeys
     * and returns 1.
     */
    public static int categoryOf(EventCode eventCode) {
        for (int i = 0; i < letterKeys.length; ++i) {
            if (letterKeys[i].eventCode == eventCode) return 0;
        }
        for (int i = 0; i < digitKeys.length; ++i) {
            if (digitKeys[i].eventCode == eventCode) return 1;
        }
        // Function keys share category 1 with digits, so callers cannot tell the two groups apart
        // by this value.
        for (int i = 0; i < functionKeys.length; ++i) {
            if (functionKeys[i].eventCode == eventCode) return 1;
        }
        for (int i = 0; i < specialKeys.length; ++i) {
            if (specialKeys[i].eventCode == eventCode) return 2;
        }
        // Codes in no scanned table, such as arrows and mouse buttons, also get 0, the same value
        // as letters.
        return 0;
    }
}
