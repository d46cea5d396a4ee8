package com.galsario.remote.player;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.zoom.ZoomState;

/**
 * A view that shows the remote picture. The renderer types differ in how frames reach the screen;
 * all of them report their sizes and take the zoom state.
 */
public interface RenderView {

    interface SizeListener {
        /** Size of the area the picture is shown in. */
        void onSurfaceSize(int w, int h);

        /** Size of the remote picture, when the stream reports it. */
        void onVideoSize(int w, int h);
    }

    /** null stops the reports. */
    void setCallback(SizeListener listener);

    /** Adds the view beneath the parent's other children. */
    void setTargetView(ViewGroup parent, RelativeLayout.LayoutParams params);

    void removeFromView(ViewGroup parent);

    void pause();

    void resume();

    /** Shows the picture at the state's scale with its top-left corner at the state's pan. */
    void applyZoom(ZoomState state);
}
