/*
 * A renderer with no surface hooks; instead it exposes a native call that draws into a caller's
 * Bitmap, passing a Rect along with it.
 */
package com.galsario.remote.player.support;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galsario.remote.SessionContext;

public class VideoRenderCanvas extends VideoRenderJNI {
    public VideoRenderCanvas(SessionContext session) {
        super(session);
    }

    public native int getBitmap(Bitmap bitmap, Rect rectInvalidate);
}
