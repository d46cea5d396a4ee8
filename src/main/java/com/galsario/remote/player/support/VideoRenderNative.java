/*
 * Leaves decoding and drawing to native code. It hands the surface to native code when the surface
 * is created and detaches it when the surface is destroyed, and it ignores size and format
 * changes.
 */
package com.galsario.remote.player.support;

import android.view.Surface;

import com.galsario.remote.SessionContext;

public class VideoRenderNative extends VideoRenderBase {
    public VideoRenderNative(SessionContext session) {
        super(session);
    }

    @Override
    public void onSurfaceDestroyed(Surface surface) {
        detachSurface();
    }

    @Override
    public void onSurfaceChanged(Surface surface, int format, int width, int height) {

    }

    @Override
    public void onSurfaceCreated(Surface surface) {
        attachSurface(surface);
    }

    private native void attachSurface(Surface surface);
    private native void detachSurface();
}
