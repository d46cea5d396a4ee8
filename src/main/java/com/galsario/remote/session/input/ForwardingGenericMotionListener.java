/*
 * Wraps an optional generic-motion listener so subclasses can handle events first and pass the
 * rest on by calling the superclass method.
 */
package com.galsario.remote.session.input;

import android.view.MotionEvent;
import android.view.View;

public class ForwardingGenericMotionListener implements View.OnGenericMotionListener {
    private View.OnGenericMotionListener delegate;

    public ForwardingGenericMotionListener() {
    }

    public ForwardingGenericMotionListener(View.OnGenericMotionListener delegate) {
        setDelegate(delegate);
    }

    public void setDelegate(View.OnGenericMotionListener delegate) {
        this.delegate = delegate;
    }

    public boolean onGenericMotion(View v, MotionEvent event) {
        // With no delegate set, the event counts as unhandled.
        if (delegate != null) {
            return delegate.onGenericMotion(v, event);
        }
        return false;
    }
}
