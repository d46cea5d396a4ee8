/*
 * Contract a GL renderer fulfils: surface setup and resize, per-frame drawing, rendering check,
 * release.
 */
package com.galsario.remote.graphics.renderer;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.opengles.GL;

public interface GlRenderer {

    void onSurfaceCreated(EGL eGl, GL gl);
    void onSurfaceChanged(int w, int h);

    boolean isRendering();
    void drawFrame();

    void release();
}
