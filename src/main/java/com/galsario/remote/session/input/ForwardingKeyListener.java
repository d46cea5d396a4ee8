/*
 * Passes key events on to a replaceable delegate so subclasses can intercept keys and forward the
 * rest through the superclass method.
 */
package com.galsario.remote.session.input;

import android.view.KeyEvent;
import android.view.View;

public class ForwardingKeyListener implements View.OnKeyListener {
    private View.OnKeyListener delegate;

    public ForwardingKeyListener(View.OnKeyListener delegate) {
        setDelegate(delegate);
    }

    public void setDelegate(View.OnKeyListener delegate) {this.delegate = delegate;}

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A null delegate reports the key as unhandled.
        if (delegate != null) {
            return delegate.onKey(v, keyCode, event);
        }
        return false;
    }
}
