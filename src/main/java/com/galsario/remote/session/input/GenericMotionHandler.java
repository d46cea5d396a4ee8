/*
 * Offers generic motion events to the shared MotionEventTranslator before the delegate, so mouse
 * hover and scroll go to the remote side and everything else reaches the wrapped listener.
 */
package com.galsario.remote.session.input;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericMotionHandler extends ForwardingGenericMotionListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        MotionEventTranslator translator = MotionEventTranslator.getInstance();

        boolean consumed = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            consumed = translator.handleGenericMotion(event);
        }

        // The delegate only sees events the translator left unconsumed, including every event on
        // versions before HONEYCOMB_MR1.
        if (!consumed) {
            consumed = super.onGenericMotion(v, event);
        }

        return consumed;
    }
}
