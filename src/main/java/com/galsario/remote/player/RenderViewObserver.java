package com.galsario.remote.player;

import app.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * Applies every zoom or pan change of a ZoomState to a render view.
 */
class RenderViewObserver implements Observer {
    private final RenderView view;

    RenderViewObserver(RenderView view) {
        this.view = view;
    }

    @Override
    public void update(Observable observable, Object data) {
        view.applyZoom((ZoomState) observable);
    }
}
