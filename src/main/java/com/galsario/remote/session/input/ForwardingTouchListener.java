/*
 * Forwards touch events unchanged to the delegate fixed at construction; subclasses override
 * onTouch and call the superclass to pass events on.
 */
package com.galsario.remote.session.input;

import android.view.MotionEvent;
import android.view.View;

public class ForwardingTouchListener implements View.OnTouchListener {
    private View.OnTouchListener delegate;

    public ForwardingTouchListener(View.OnTouchListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return delegate.onTouch(view, event);
    }
}
