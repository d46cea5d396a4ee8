package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the system's part of a SurfaceView, which Robolectric never gives a surface. As on
 * a device, the surface is created when the view is laid out and follows the view's size; here it
 * is a bitmap ("the screen"), so what the app draws on it can be read back. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Screen screen = new Screen();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return screen;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return screen;
    }

    /** The view calls this when it is laid out (setFrame) and before it draws. */
    @Implementation
    protected void updateSurface() {
        screen.fit(view.getWidth(), view.getHeight());
    }

    public static class Screen extends FakeSurfaceHolder {
        private volatile Bitmap bitmap;

        /** Creates the surface at this size, or gives it the new size (as on rotation). */
        void fit(int width, int height) {
            Bitmap old = bitmap;
            if (width <= 0 || height <= 0 || old != null && old.getWidth() == width && old.getHeight() == height) {
                return;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (old == null) {
                for (SurfaceHolder.Callback callback : getCallbacks()) {
                    callback.surfaceCreated(this);
                }
            }
            emitSurfaceChanged(PixelFormat.RGB_565, width, height);
        }

        public int pixel(int x, int y) {
            return bitmap.getPixel(x, y);
        }

        @Override
        public Canvas lockCanvas() {
            if (bitmap == null) {
                return null;
            }
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
