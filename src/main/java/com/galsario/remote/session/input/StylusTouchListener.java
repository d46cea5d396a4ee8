/*
 * On ICS and later, lets MotionEventTranslator claim mouse touches first; the delegate gets only
 * what the translator declined, and every event on older versions.
 */
package com.galsario.remote.session.input;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StylusTouchListener extends ForwardingTouchListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    public StylusTouchListener(View.OnTouchListener delegate) {
        super(delegate);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MotionEventTranslator translator = MotionEventTranslator.getInstance();

        boolean consumed = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            consumed = translator.handleTouch(event);
        }

        // Touches from non-mouse tools, such as a finger or stylus, fall through here.
        if (!consumed) {
            consumed = super.onTouch(view, event);
        }

        return consumed;
    }
}
