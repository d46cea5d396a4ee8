/*
 * Handler that passes its messages to the supplied Callback on the Looper of the thread that
 * creates it.
 */
package com.galsario.remote;

import android.os.Handler;

public class CallbackHandler extends Handler {
    public CallbackHandler(Callback callback) {
        super(callback);
    }

}
