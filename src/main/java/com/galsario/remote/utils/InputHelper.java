/*
 * Forwards keyboard, mouse-button, pointer-move and wheel input to JNILib, and turns codes from
 * input events into readable names for logging. A mouse position goes from sendMouseEvent through
 * toScaledPoint, which removes the offset and scale stored by setOffset and setScale. It then goes
 * to sendPackedMouseEvent, which packs x and y into one int for the native call, and sendWheel
 * packs its two deltas the same way. Offset and scale are shared static state, so set them before
 * sending mouse events; they apply to every later event. The name helpers only read their
 * arguments and a key-name table that is filled once when the class loads.
 */
package com.galsario.remote.utils;

import android.graphics.PointF;
import android.os.Build;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galsario.remote.JNILib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends mouse and keyboard events to the native layer and turns input event values into text.
 */
public class InputHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-Input");
    /**
     * Passes the code and down state straight through with a fixed first argument; neither value
     * is scaled or checked.
     */
    public static void sendKeyboardEvent(int code, int down) {
        JNILib.nativeSendKeyboardEvent(66, code, down);
    }

    /**
     * Offset and scale that map view coordinates to remote coordinates. They are static, so all
     * callers share one mapping, and scale stays 0 until setScale runs.
     */
    private static int offsetX;
    private static int offsetY;
    private static float scale;
    /**
     * Replaces the offset subtracted from every later mouse position. It is in the same units as
     * the x and y given to sendMouseEvent and is applied before dividing by scale.
     */
    public static void setOffset(int offset_x, int offset_y) {
        offsetX = offset_x;
        offsetY = offset_y;
    }
    /**
     * Sets the divisor used by toScaledPoint. With scale 0, the float division gives infinity or
     * NaN instead of throwing, and the later int cast turns these into Integer.MAX_VALUE,
     * Integer.MIN_VALUE or 0.
     */
    public static void setScale(float scl) {
        scale = scl;
    }
    /**
     * Subtracts the offset, then divides by scale. For example, offset (100, 50), scale 2 and
     * input (300, 250) give ((300-100)/2, (250-50)/2) = (100, 100).
     */
    private static PointF toScaledPoint(float x, float y) {
        return new PointF(
                (x - offsetX) / scale,
                (y - offsetY) / scale);
    }
    /**
     * Maps a view position to remote coordinates and sends it. The int cast truncates toward zero,
     * so (100.7, -99.2) becomes (100, -99).
     */
    public static void sendMouseEvent(int code, int x, int y, int extra) {
        try {
            PointF pt = toScaledPoint(x, y);
            sendPackedMouseEvent(code, (int)pt.x, (int)pt.y, extra);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Packs both wheel deltas into one int and sends it with code 11, the code mouseMsgToString
     * names MOUSE_MSG_WHEELMOVE, with both position arguments set to zero.
     */
    public static void sendWheel(int dx,int dy){
        // dx keeps only its low 16 bits, while dy is shifted whole into the upper half. For dx =
        // -1 and dy = 2 this gives 0xffff | 0x20000 = 0x2ffff, and any negative dy makes the whole
        // int negative.
        int combined = (dx&0xffff)|(dy<<16);
        JNILib.nativeSendMouseEvent(11,0,0,combined);
    }
    /**
     * Each coordinate must fit in 16 bits. Larger values lose their upper bits, and a negative
     * value keeps its two's complement low half, so x = -1 becomes 0xffff. With x = 100 and y =
     * 100 the packed value is 0x00640064.
     */
    public static void sendPackedMouseEvent(int code, int x, int y, int extra) {
        // x goes into the low 16 bits, y into the high 16 bits
        JNILib.nativeSendMouseEventX(code, (x&0xffff)|((y<<16)&0xffff0000), extra);
    }




    /**
     * Returns the name of a mouse message code used by the send methods, or an empty string for
     * any code not listed, such as 16. The last two codes, 138 and 139, sit apart from the run 5
     * to 15.
     */
    public static String mouseMsgToString(int x) {
        switch (x) {
            case 5:
                return "MOUSE_MSG_LBUTTONDOWN";
            case 6:
                return "MOUSE_MSG_LBUTTONUP";
            case 7:
                return "MOUSE_MSG_RBUTTONDBLCLK";
            case 8:
                return "MOUSE_MSG_RBUTTONDOWN";
            case 9:
                return "MOUSE_MSG_RBUTTONUP";
            case 10:
                return "MOUSE_MSG_MOUSEMOVE";
            case 11:
                return "MOUSE_MSG_WHEELMOVE";
            case 12:
                return "MOUSE_MSG_LBUTTONCLK";
            case 13:
                return "MOUSE_MSG_RBUTTONCLK";
            case 14:
                return "MOUSE_MSG_MBUTTONDOWN";
            case 15:
                return "MOUSE_MSG_MBUTTONUP";
            case 138:
                return "MOUSE_MSG_MOVEREL";
            case 139:
                return "MOUSE_MSG_MOVERELEX";
        }
        return "";
    }
    /**
     * Fallback key-code names for platform levels that lack KeyEvent.keyCodeToString. The static
     * block below fills it once when the class loads, so it is complete before any method can read
     * it.
     */
    private static final SparseArray<String> keyCodeNames = new SparseArray<String>();

    static {
        initKeyCodeNames();
    }

    /**
     * Adds names for codes 0 through 206. SparseArray.append takes the one key that comes below
     * the key before it (179 after 180) by falling back to an ordinary sorted insert, so lookup by
     * key still finds it.
     */
    private static void initKeyCodeNames() {
        keyCodeNames.append(0, "KEYCODE_UNKNOWN");
        keyCodeNames.append(1, "KEYCODE_SOFT_LEFT");
        keyCodeNames.append(2, "KEYCODE_SOFT_RIGHT");
        keyCodeNames.append(3, "KEYCODE_HOME");
        keyCodeNames.append(4, "KEYCODE_BACK");
        keyCodeNames.append(5, "KEYCODE_CALL");
        keyCodeNames.append(6, "KEYCODE_ENDCALL");
        keyCodeNames.append(7, "KEYCODE_0");
        keyCodeNames.append(8, "KEYCODE_1");
        keyCodeNames.append(9, "KEYCODE_2");
        keyCodeNames.append(10, "KEYCODE_3");
        keyCodeNames.append(11, "KEYCODE_4");
        keyCodeNames.append(12, "KEYCODE_5");
        keyCodeNames.append(13, "KEYCODE_6");
        keyCodeNames.append(14, "KEYCODE_7");
        keyCodeNames.append(15, "KEYCODE_8");
        keyCodeNames.append(16, "KEYCODE_9");
        keyCodeNames.append(17, "KEYCODE_STAR");
        keyCodeNames.append(18, "KEYCODE_POUND");
        keyCodeNames.append(19, "KEYCODE_DPAD_UP");
        keyCodeNames.append(20, "KEYCODE_DPAD_DOWN");
        keyCodeNames.append(21, "KEYCODE_DPAD_LEFT");
        keyCodeNames.append(22, "KEYCODE_DPAD_RIGHT");
        keyCodeNames.append(23, "KEYCODE_DPAD_CENTER");
        keyCodeNames.append(24, "KEYCODE_VOLUME_UP");
        keyCodeNames.append(25, "KEYCODE_VOLUME_DOWN");
        keyCodeNames.append(26, "KEYCODE_POWER");
        keyCodeNames.append(27, "KEYCODE_CAMERA");
        keyCodeNames.append(28, "KEYCODE_CLEAR");
        keyCodeNames.append(29, "KEYCODE_A");
        keyCodeNames.append(30, "KEYCODE_B");
        keyCodeNames.append(31, "KEYCODE_C");
        keyCodeNames.append(32, "KEYCODE_D");
        keyCodeNames.append(33, "KEYCODE_E");
        keyCodeNames.append(34, "KEYCODE_F");
        keyCodeNames.append(35, "KEYCODE_G");
        keyCodeNames.append(36, "KEYCODE_H");
        keyCodeNames.append(37, "KEYCODE_I");
        keyCodeNames.append(38, "KEYCODE_J");
        keyCodeNames.append(39, "KEYCODE_K");
        keyCodeNames.append(40, "KEYCODE_L");
        keyCodeNames.append(41, "KEYCODE_M");
        keyCodeNames.append(42, "KEYCODE_N");
        keyCodeNames.append(43, "KEYCODE_O");
        keyCodeNames.append(44, "KEYCODE_P");
        keyCodeNames.append(45, "KEYCODE_Q");
        keyCodeNames.append(46, "KEYCODE_R");
        keyCodeNames.append(47, "KEYCODE_S");
        keyCodeNames.append(48, "KEYCODE_T");
        keyCodeNames.append(49, "KEYCODE_U");
        keyCodeNames.append(50, "KEYCODE_V");
        keyCodeNames.append(51, "KEYCODE_W");
        keyCodeNames.append(52, "KEYCODE_X");
        keyCodeNames.append(53, "KEYCODE_Y");
        keyCodeNames.append(54, "KEYCODE_Z");
        keyCodeNames.append(55, "KEYCODE_COMMA");
        keyCodeNames.append(56, "KEYCODE_PERIOD");
        keyCodeNames.append(57, "KEYCODE_ALT_LEFT");
        keyCodeNames.append(58, "KEYCODE_ALT_RIGHT");
        keyCodeNames.append(59, "KEYCODE_SHIFT_LEFT");
        keyCodeNames.append(60, "KEYCODE_SHIFT_RIGHT");
        keyCodeNames.append(61, "KEYCODE_TAB");
        keyCodeNames.append(62, "KEYCODE_SPACE");
        keyCodeNames.append(63, "KEYCODE_SYM");
        keyCodeNames.append(64, "KEYCODE_EXPLORER");
        keyCodeNames.append(65, "KEYCODE_ENVELOPE");
        keyCodeNames.append(66, "KEYCODE_ENTER");
        keyCodeNames.append(67, "KEYCODE_DEL");
        keyCodeNames.append(68, "KEYCODE_GRAVE");
        keyCodeNames.append(69, "KEYCODE_MINUS");
        keyCodeNames.append(70, "KEYCODE_EQUALS");
        keyCodeNames.append(71, "KEYCODE_LEFT_BRACKET");
        keyCodeNames.append(72, "KEYCODE_RIGHT_BRACKET");
        keyCodeNames.append(73, "KEYCODE_BACKSLASH");
        keyCodeNames.append(74, "KEYCODE_SEMICOLON");
        keyCodeNames.append(75, "KEYCODE_APOSTROPHE");
        keyCodeNames.append(76, "KEYCODE_SLASH");
        keyCodeNames.append(77, "KEYCODE_AT");
        keyCodeNames.append(78, "KEYCODE_NUM");
        keyCodeNames.append(79, "KEYCODE_HEADSETHOOK");
        keyCodeNames.append(80, "KEYCODE_FOCUS");
        keyCodeNames.append(81, "KEYCODE_PLUS");
        keyCodeNames.append(82, "KEYCODE_MENU");
        keyCodeNames.append(83, "KEYCODE_NOTIFICATION");
        keyCodeNames.append(84, "KEYCODE_SEARCH");
        keyCodeNames.append(85, "KEYCODE_MEDIA_PLAY_PAUSE");
        keyCodeNames.append(86, "KEYCODE_MEDIA_STOP");
        keyCodeNames.append(87, "KEYCODE_MEDIA_NEXT");
        keyCodeNames.append(88, "KEYCODE_MEDIA_PREVIOUS");
        keyCodeNames.append(89, "KEYCODE_MEDIA_REWIND");
        keyCodeNames.append(90, "KEYCODE_MEDIA_FAST_FORWARD");
        keyCodeNames.append(91, "KEYCODE_MUTE");
        keyCodeNames.append(92, "KEYCODE_PAGE_UP");
        keyCodeNames.append(93, "KEYCODE_PAGE_DOWN");
        keyCodeNames.append(94, "KEYCODE_PICTSYMBOLS");
        keyCodeNames.append(95, "KEYCODE_SWITCH_CHARSET");
        keyCodeNames.append(96, "KEYCODE_BUTTON_A");
        keyCodeNames.append(97, "KEYCODE_BUTTON_B");
        keyCodeNames.append(98, "KEYCODE_BUTTON_C");
        keyCodeNames.append(99, "KEYCODE_BUTTON_X");
        keyCodeNames.append(100, "KEYCODE_BUTTON_Y");
        keyCodeNames.append(101, "KEYCODE_BUTTON_Z");
        keyCodeNames.append(102, "KEYCODE_BUTTON_L1");
        keyCodeNames.append(103, "KEYCODE_BUTTON_R1");
        keyCodeNames.append(104, "KEYCODE_BUTTON_L2");
        keyCodeNames.append(105, "KEYCODE_BUTTON_R2");
        keyCodeNames.append(106, "KEYCODE_BUTTON_THUMBL");
        keyCodeNames.append(107, "KEYCODE_BUTTON_THUMBR");
        keyCodeNames.append(108, "KEYCODE_BUTTON_START");
        keyCodeNames.append(109, "KEYCODE_BUTTON_SELECT");
        keyCodeNames.append(110, "KEYCODE_BUTTON_MODE");
        keyCodeNames.append(111, "KEYCODE_ESCAPE");
        keyCodeNames.append(112, "KEYCODE_FORWARD_DEL");
        keyCodeNames.append(113, "KEYCODE_CTRL_LEFT");
        keyCodeNames.append(114, "KEYCODE_CTRL_RIGHT");
        keyCodeNames.append(115, "KEYCODE_CAPS_LOCK");
        keyCodeNames.append(116, "KEYCODE_SCROLL_LOCK");
        keyCodeNames.append(117, "KEYCODE_META_LEFT");
        keyCodeNames.append(118, "KEYCODE_META_RIGHT");
        keyCodeNames.append(119, "KEYCODE_FUNCTION");
        keyCodeNames.append(120, "KEYCODE_SYSRQ");
        keyCodeNames.append(121, "KEYCODE_BREAK");
        keyCodeNames.append(122, "KEYCODE_MOVE_HOME");
        keyCodeNames.append(123, "KEYCODE_MOVE_END");
        keyCodeNames.append(124, "KEYCODE_INSERT");
        keyCodeNames.append(125, "KEYCODE_FORWARD");
        keyCodeNames.append(126, "KEYCODE_MEDIA_PLAY");
        keyCodeNames.append(127, "KEYCODE_MEDIA_PAUSE");
        keyCodeNames.append(128, "KEYCODE_MEDIA_CLOSE");
        keyCodeNames.append(129, "KEYCODE_MEDIA_EJECT");
        keyCodeNames.append(130, "KEYCODE_MEDIA_RECORD");
        keyCodeNames.append(131, "KEYCODE_F1");
        keyCodeNames.append(132, "KEYCODE_F2");
        keyCodeNames.append(133, "KEYCODE_F3");
        keyCodeNames.append(134, "KEYCODE_F4");
        keyCodeNames.append(135, "KEYCODE_F5");
        keyCodeNames.append(136, "KEYCODE_F6");
        keyCodeNames.append(137, "KEYCODE_F7");
        keyCodeNames.append(138, "KEYCODE_F8");
        keyCodeNames.append(139, "KEYCODE_F9");
        keyCodeNames.append(140, "KEYCODE_F10");
        keyCodeNames.append(141, "KEYCODE_F11");
        keyCodeNames.append(142, "KEYCODE_F12");
        keyCodeNames.append(143, "KEYCODE_NUM_LOCK");
        keyCodeNames.append(144, "KEYCODE_NUMPAD_0");
        keyCodeNames.append(145, "KEYCODE_NUMPAD_1");
        keyCodeNames.append(146, "KEYCODE_NUMPAD_2");
        keyCodeNames.append(147, "KEYCODE_NUMPAD_3");
        keyCodeNames.append(148, "KEYCODE_NUMPAD_4");
        keyCodeNames.append(149, "KEYCODE_NUMPAD_5");
        keyCodeNames.append(150, "KEYCODE_NUMPAD_6");
        keyCodeNames.append(151, "KEYCODE_NUMPAD_7");
        keyCodeNames.append(152, "KEYCODE_NUMPAD_8");
        keyCodeNames.append(153, "KEYCODE_NUMPAD_9");
        keyCodeNames.append(154, "KEYCODE_NUMPAD_DIVIDE");
        keyCodeNames.append(155, "KEYCODE_NUMPAD_MULTIPLY");
        keyCodeNames.append(156, "KEYCODE_NUMPAD_SUBTRACT");
        keyCodeNames.append(157, "KEYCODE_NUMPAD_ADD");
        keyCodeNames.append(158, "KEYCODE_NUMPAD_DOT");
        keyCodeNames.append(159, "KEYCODE_NUMPAD_COMMA");
        keyCodeNames.append(160, "KEYCODE_NUMPAD_ENTER");
        keyCodeNames.append(161, "KEYCODE_NUMPAD_EQUALS");
        keyCodeNames.append(162, "KEYCODE_NUMPAD_LEFT_PAREN");
        keyCodeNames.append(163, "KEYCODE_NUMPAD_RIGHT_PAREN");
        keyCodeNames.append(164, "KEYCODE_VOLUME_MUTE");
        keyCodeNames.append(165, "KEYCODE_INFO");
        keyCodeNames.append(166, "KEYCODE_CHANNEL_UP");
        keyCodeNames.append(167, "KEYCODE_CHANNEL_DOWN");
        keyCodeNames.append(168, "KEYCODE_ZOOM_IN");
        keyCodeNames.append(169, "KEYCODE_ZOOM_OUT");
        keyCodeNames.append(170, "KEYCODE_TV");
        keyCodeNames.append(171, "KEYCODE_WINDOW");
        keyCodeNames.append(172, "KEYCODE_GUIDE");
        keyCodeNames.append(173, "KEYCODE_DVR");
        keyCodeNames.append(174, "KEYCODE_BOOKMARK");
        keyCodeNames.append(175, "KEYCODE_CAPTIONS");
        keyCodeNames.append(176, "KEYCODE_SETTINGS");
        keyCodeNames.append(177, "KEYCODE_TV_POWER");
        keyCodeNames.append(178, "KEYCODE_TV_INPUT");
        keyCodeNames.append(180, "KEYCODE_STB_INPUT");
        keyCodeNames.append(179, "KEYCODE_STB_POWER");
        keyCodeNames.append(181, "KEYCODE_AVR_POWER");
        keyCodeNames.append(182, "KEYCODE_AVR_INPUT");
        keyCodeNames.append(183, "KEYCODE_PROG_RED");
        keyCodeNames.append(184, "KEYCODE_PROG_GREEN");
        keyCodeNames.append(185, "KEYCODE_PROG_YELLOW");
        keyCodeNames.append(186, "KEYCODE_PROG_BLUE");
        keyCodeNames.append(187, "KEYCODE_APP_SWITCH");
        keyCodeNames.append(188, "KEYCODE_BUTTON_1");
        keyCodeNames.append(189, "KEYCODE_BUTTON_2");
        keyCodeNames.append(190, "KEYCODE_BUTTON_3");
        keyCodeNames.append(191, "KEYCODE_BUTTON_4");
        keyCodeNames.append(192, "KEYCODE_BUTTON_5");
        keyCodeNames.append(193, "KEYCODE_BUTTON_6");
        keyCodeNames.append(194, "KEYCODE_BUTTON_7");
        keyCodeNames.append(195, "KEYCODE_BUTTON_8");
        keyCodeNames.append(196, "KEYCODE_BUTTON_9");
        keyCodeNames.append(197, "KEYCODE_BUTTON_10");
        keyCodeNames.append(198, "KEYCODE_BUTTON_11");
        keyCodeNames.append(199, "KEYCODE_BUTTON_12");
        keyCodeNames.append(200, "KEYCODE_BUTTON_13");
        keyCodeNames.append(201, "KEYCODE_BUTTON_14");
        keyCodeNames.append(202, "KEYCODE_BUTTON_15");
        keyCodeNames.append(203, "KEYCODE_BUTTON_16");
        keyCodeNames.append(204, "KEYCODE_LANGUAGE_SWITCH");
        keyCodeNames.append(205, "KEYCODE_MANNER_MODE");
        keyCodeNames.append(206, "KEYCODE_3D_MODE");
    }

    /**
     * From API level 12 (HONEYCOMB_MR1) on, the platform method names the key. Before that the
     * local table is used, and a code with no entry, such as 250, comes back as its decimal text
     * "250".
     */
    public static String keyCodeToString(int key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return KeyEvent.keyCodeToString(key);
        } else {
            String name = keyCodeNames.get(key);
            return name == null ? Integer.toString(key) : name;
        }
    }

    /**
     * Masks off the pointer-index bits before matching. A second finger's ACTION_POINTER_DOWN,
     * whose raw action is 0x0105, still matches 5 and yields "POINTER_DOWN". Any unlisted action
     * gives an empty string.
     */
    public static String actionToString(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                return "DOWN";
            case MotionEvent.ACTION_UP:
                return "UP";
            case MotionEvent.ACTION_MOVE:
                return "MOVE";
            case MotionEvent.ACTION_CANCEL:
                return "CANCEL";
            case MotionEvent.ACTION_POINTER_DOWN:
                return "POINTER_DOWN";
            case MotionEvent.ACTION_POINTER_UP:
                return "POINTER_UP";
            case MotionEvent.ACTION_HOVER_MOVE:
                return "HOVER_MOVE";
            case MotionEvent.ACTION_SCROLL:
                return "SCROLL";
            case MotionEvent.ACTION_HOVER_ENTER:
                return "HOVER_ENTER";
            case MotionEvent.ACTION_HOVER_EXIT:
                return "HOVER_EXIT";
            default:
                return "";
        }
    }

    /**
     * Matches the raw action without masking; any action other than down, up and multiple gives an
     * empty string.
     */
    public static final String keyActionToString(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                return "DOWN";
            case KeyEvent.ACTION_UP:
                return "UP";
            case KeyEvent.ACTION_MULTIPLE:
                return "MULTIPLE";
            default:
                return "";
        }
    }

    /**
     * Appends the name of every source constant whose bits are all present, each followed by a
     * space, so the result ends with a space. Constants overlap: a mouse source also holds the
     * pointer class bits, so it yields "SOURCE_CLASS_POINTER SOURCE_MOUSE ".
     */
    public static final String sourceToString(int source) {
        StringBuilder msg = new StringBuilder();
        appendSourceIfSet(msg, source, InputDevice.SOURCE_CLASS_BUTTON, "SOURCE_CLASS_BUTTON");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_CLASS_POINTER, "SOURCE_CLASS_POINTER");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_CLASS_TRACKBALL, "SOURCE_CLASS_TRACKBALL");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_CLASS_POSITION, "SOURCE_CLASS_POSITION");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_KEYBOARD, "SOURCE_KEYBOARD");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_DPAD, "SOURCE_DPAD");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_TOUCHSCREEN, "SOURCE_TOUCHSCREEN");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_MOUSE, "SOURCE_MOUSE");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_TRACKBALL, "SOURCE_TRACKBALL");
        appendSourceIfSet(msg, source, InputDevice.SOURCE_TOUCHPAD, "SOURCE_TOUCHPAD");
        // These constants are checked only on the API levels where they exist; on older levels
        // their bits go unnamed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            appendSourceIfSet(msg, source, InputDevice.SOURCE_CLASS_JOYSTICK, "SOURCE_CLASS_JOYSTICK");
            appendSourceIfSet(msg, source, InputDevice.SOURCE_GAMEPAD, "SOURCE_GAMEPAD");
            appendSourceIfSet(msg, source, InputDevice.SOURCE_JOYSTICK, "SOURCE_JOYSTICK");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            appendSourceIfSet(msg, source, InputDevice.SOURCE_STYLUS, "SOURCE_STYLUS");
        }
        // A source of 0, or one with no listed constant fully set, produces no names and is
        // reported as SOURCE_UNKNOWN.
        if (msg.length() == 0) {
            return "SOURCE_UNKNOWN";
        }
        return msg.toString();
    }

    /**
     * Adds the label and a separating space only when hasFlag finds every bit of sourceType in
     * source.
     */
    private static void appendSourceIfSet(StringBuilder msg, int source, int sourceType, String sourceStr) {
        if (hasFlag(source, sourceType)) {
            msg.append(sourceStr).append(" ");
        }
    }

    /**
     * True only when every bit of type is set in source, not just some. For example, source 0x2002
     * with type 0x1002 gives 0x0002, which fails. A type of 0 is always true.
     */
    public static final boolean hasFlag(int source, int type) {
        return (source & type) == type;
    }

    /**
     * Checks every pointer in the event and returns true at the first one whose tool type matches;
     * a null event or an event with no match gives false.
     */
    public static final boolean hasToolType(MotionEvent event, int toolType) {
        if (event != null) {
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                if (event.getToolType(i) == toolType) {
                    return true;
                }
            }
        }
        return false;
    }
}
