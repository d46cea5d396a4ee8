/*
 * Joins the native render binding with the surface hooks, so subclasses are driven by surface
 * lifecycle events.
 */
package com.galsario.remote.player.support;

import com.galsario.remote.SessionContext;

public abstract class VideoRenderBase extends VideoRenderJNI implements SurfaceCallback {
    public VideoRenderBase(SessionContext session) {
        super(session);
    }
}
