package stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;

import com.galsario.remote.player.support.VideoRenderNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives attachSurface/detachSurface of
 * com.galsario.remote.player.support.VideoRenderNative (the engine drawing straight to a Surface):
 * a Robolectric shadow that draws the stand-in's picture once onto the attached Surface.
 */
@Implements(value = VideoRenderNative.class, isInAndroidSdk = false)
public class ShadowVideoRenderNative extends ShadowVideoRenderJNI {

    @Implementation
    protected void attachSurface(Surface surface) {
        try {
            Canvas canvas = surface.lockCanvas(null);
            int bw = canvas.getWidth();
            int bh = canvas.getHeight();
            int[] px = new int[bw * bh];
            if (bw > 0 && bh > 0 && Engine.drawFrame(px, bw, bh) >= 0) {
                canvas.drawBitmap(Bitmap.createBitmap(px, bw, bh, Bitmap.Config.ARGB_8888), 0, 0, null);
            }
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            Engine.log(5, "surface draw: " + e);
        }
    }

    @Implementation
    protected void detachSurface() {
    }
}
