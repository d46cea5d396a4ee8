/*
 * Turns a single-tap confirmation from the gesture host into a click on the bound view, so the
 * view's click listener runs. The tap is reported as handled.
 */
package com.galsario.remote.whiteboard;

import android.view.MotionEvent;
import android.view.View;

import app.gesture.ContextHost;

class SingleTapListener extends ContextHost.TapGestureListener {

    final ToolbarBinder binder;
    final View view;

    SingleTapListener(ToolbarBinder binder, View view) {
        this.binder = binder;
        this.view = view;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        view.performClick();
        return true;
    }

}
