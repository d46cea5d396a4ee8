/*
 * Records where a single finger first lands, in content coordinates, before passing every touch on
 * to the delegate.
 */
package com.galsario.remote.session.input;

import android.view.MotionEvent;
import android.view.View;

import app.zoom.ZoomController;
import app.zoom.ZoomState;

import com.galsario.remote.hotkey.PointerState;

public class HotkeyTouchListener extends ForwardingTouchListener {
    private ZoomController touchMapper;

    public HotkeyTouchListener(View.OnTouchListener delegate, ZoomController touchMapper) {
        super(delegate);
        this.touchMapper = touchMapper;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a one-pointer press updates the position; moves, releases and multi-touch leave it
        // as it was.
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            ZoomState state = touchMapper.getZoomState();
            // Presses outside the zoomed content area leave the stored position unchanged.
            if (state.isOutOfBounds(event.getX(), event.getY()) != true) {
                PointerState.getInstance().setPosition(state.screenToContent(event.getX(), event.getY()));
            }
        }
        return super.onTouch(v, event);
    }
}
