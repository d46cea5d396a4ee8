package com.galsario.remote.player.support;

import com.galsario.remote.SessionContext;

/**
 * Renderer whose native code draws the current frame with OpenGL ES on the calling GL thread.
 */
public class VideoRenderGL extends VideoRenderJNI {
    public VideoRenderGL(SessionContext session) {
        super(session);
    }

    /**
     * Draws the latest frame into the current GL surface. Returns true when a frame was drawn, so
     * that the caller asks for the next one.
     */
    public native boolean draw(int flags);
}
