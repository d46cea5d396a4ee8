/*
 * Base of every renderer. It keeps the session and the render handle read from it at construction,
 * beside the native start and stop calls.
 */
package com.galsario.remote.player.support;

import android.support.annotation.Keep;

import com.galsario.remote.SessionContext;

abstract public class VideoRenderJNI {
    final protected SessionContext session;

    @Keep
    protected long pRenderObject;

    public VideoRenderJNI(SessionContext session) {
        this.session = session;
        this.pRenderObject = session.getRenderObject();
    }

    public final native void start();
    public final native void stop();
}
