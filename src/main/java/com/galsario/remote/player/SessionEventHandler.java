package com.galsario.remote.player;

import android.content.Context;
import android.os.Handler;

import jp.co.soliton.securedesktop.client.R;

/**
 * UI-thread handler of a session screen. Subclasses dispatch the session messages by msg.what.
 */
public abstract class SessionEventHandler extends Handler {

    /**
     * The ordinal is stored per server in the database, so the order must not change.
     */
    public enum TouchMode {
        UNDEFINED_MODE,
        GESTURE_MODE,
        TRACKPAD_MODE,
        WIN8_MODE;

        /**
         * Display name of the mode; UNDEFINED_MODE has none and gives its constant name.
         */
        public String toString(Context context) {
            switch (this) {
                case GESTURE_MODE:
                    return context.getString(R.string.gesture_mode);
                case TRACKPAD_MODE:
                    return context.getString(R.string.trackpad_mode);
                case WIN8_MODE:
                    return context.getString(R.string.win8_mode);
                default:
                    return name();
            }
        }
    }
}
