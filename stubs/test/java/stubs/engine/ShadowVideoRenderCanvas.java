package stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galsario.remote.player.support.VideoRenderCanvas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native getBitmap of com.galsario.remote.player.support.VideoRenderCanvas (the
 * engine's Canvas renderer): a Robolectric shadow that copies the stand-in's picture of the remote
 * screen, scaled to the bitmap, into the caller's mutable bitmap.
 */
@Implements(value = VideoRenderCanvas.class, isInAndroidSdk = false)
public class ShadowVideoRenderCanvas extends ShadowVideoRenderJNI {

    private int lastFrame = -1;
    private Bitmap lastBitmap;

    /**
     * 1: a new picture is in the bitmap and rectInvalidate holds the changed area; 0: nothing new
     * since the last call (bitmap untouched, rect empty); -1: no running session or renderer
     * stopped.
     */
    @Implementation
    protected int getBitmap(Bitmap bitmap, Rect rectInvalidate) {
        int current = Engine.frameNumber();
        if (current == -1 || stopped || bitmap == null) {
            return -1;
        }
        if (current < 0 || (current == lastFrame && bitmap == lastBitmap)) {
            if (rectInvalidate != null) {
                rectInvalidate.setEmpty();
            }
            return 0;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int[] px = new int[bw * bh];
        int drawn = Engine.drawFrame(px, bw, bh);
        if (drawn < 0) {
            return -1;
        }
        bitmap.setPixels(px, 0, bw, 0, 0, bw, bh);
        if (rectInvalidate != null) {
            rectInvalidate.set(0, 0, bw, bh);
        }
        lastFrame = drawn;
        lastBitmap = bitmap;
        return 1;
    }
}
