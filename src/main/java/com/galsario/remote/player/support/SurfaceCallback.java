/*
 * Hooks through which a renderer learns that its drawing surface was created, changed or
 * destroyed.
 */
package com.galsario.remote.player.support;

import android.view.Surface;

public interface SurfaceCallback {
    void onSurfaceCreated(Surface surface);
    void onSurfaceChanged(Surface surface, int format, int width, int height);
    void onSurfaceDestroyed(Surface surface);
}
