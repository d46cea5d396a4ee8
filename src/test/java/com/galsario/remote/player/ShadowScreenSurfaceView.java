package com.galsario.remote.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose surface is a bitmap ("the screen"), so what the app draws can be read back.
 * Robolectric's own holder hands out no canvas.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {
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

    public static class Screen extends FakeSurfaceHolder {
        private volatile Bitmap bitmap;

        /** The system creates the surface at this size. */
        public void open(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(PixelFormat.RGB_565, width, height);
        }

        /** The surface takes a new size (as on rotation). */
        public void resize(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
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
