/*
 * Frames are shown only while two conditions hold together: the surface exists and the view is not
 * paused. surfaceCreated and resume start drawing only when the other condition also holds. pause
 * and surfaceDestroyed stop drawing and wait for the draw thread to finish. The matrix is shared
 * with the draw thread, so applyZoom and the draw loop both use it under its own lock.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.zoom.ZoomState;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.support.VideoRenderCanvas;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Render type 1: a draw thread copies each frame from native code into a bitmap of the remote
 * size and draws it scaled and panned onto the surface.
 */
class DesktopSurfaceView extends SurfaceView implements RenderView, SurfaceHolder.Callback, Runnable {
    private static final Logger log = LoggerFactory.getLogger("ST-Video");

    private final VideoRenderCanvas renderer;
    private final Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private SizeListener callback;
    private Thread drawThread;
    private volatile boolean running = false;
    private volatile boolean zoomChanged = false;
    private boolean surfaceReady = false;
    private boolean paused = false;

    DesktopSurfaceView(Context context, SessionContext session) {
        super(context);
        renderer = new VideoRenderCanvas(session);
        // Each side is at least 1 because createBitmap rejects zero sizes; a session that reports
        // width 0 gets a bitmap 1 pixel wide.
        bitmap = Bitmap.createBitmap(Math.max(session.getWidth(), 1), Math.max(session.getHeight(), 1),
                Bitmap.Config.RGB_565);
        getHolder().addCallback(this);
    }

    @Override
    public void setCallback(SizeListener listener) {
        callback = listener;
    }

    @Override
    public void setTargetView(ViewGroup parent, RelativeLayout.LayoutParams params) {
        parent.addView(this, 0, params);
    }

    @Override
    public void removeFromView(ViewGroup parent) {
        parent.removeView(this);
    }

    @Override
    public void pause() {
        paused = true;
        stopDrawing();
    }

    @Override
    public void resume() {
        paused = false;
        if (surfaceReady)
            startDrawing();
    }

    @Override
    public void applyZoom(ZoomState state) {
        synchronized (matrix) {
            // Scaling is applied before the pan, so the pan is in surface pixels. With scale 2 and
            // pan (-100, -50), bitmap point (10, 10) lands at (-80, -30).
            matrix.setScale(state.getScale(), state.getScale());
            matrix.postTranslate(state.getPanX(), state.getPanY());
        }
        // The flag is set after the matrix is updated, so the loop redraws the last frame with the
        // new zoom even when no new frame arrives.
        zoomChanged = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (!paused)
            startDrawing();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null)
            callback.onSurfaceSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopDrawing();
    }

    private void startDrawing() {
        // Repeated starts do nothing, for example resume after surfaceCreated has already started
        // the thread.
        if (running)
            return;
        running = true;
        renderer.start();
        drawThread = new Thread(this, "CanvasRender");
        drawThread.start();
    }

    private void stopDrawing() {
        if (!running)
            return;
        running = false;
        renderer.stop();
        try {
            // The thread is joined before returning, so no canvas is locked after surfaceDestroyed
            // returns. A stopped renderer makes getBitmap negative, which ends the loop.
            drawThread.join();
        } catch (InterruptedException e) {
            log.warn("DesktopSurfaceView::stopDrawing " + e);
        }
        drawThread = null;
    }

    /**
     * getBitmap returns a positive value when it copied a new frame, 0 when there is none yet and
     * a negative value when the renderer stopped. A zoom or pan change redraws the last frame.
     */
    @Override
    public void run() {
        final Rect dirty = new Rect();
        while (running) {
            int result = renderer.getBitmap(bitmap, dirty);
            if (result < 0)
                break;
            // With no new frame and no zoom change, the loop polls again after 10 ms.
            if (result == 0 && !zoomChanged) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            // The flag is cleared before drawing, so a zoom change that arrives during this draw
            // causes one more redraw.
            zoomChanged = false;
            Canvas canvas = getHolder().lockCanvas();
            // A null canvas means the surface can't be drawn on right now, so this frame is
            // skipped.
            if (canvas == null)
                continue;
            try {
                // Black fills the parts of the surface that the scaled and panned picture does not
                // cover.
                canvas.drawColor(Color.BLACK);
                synchronized (matrix) {
                    canvas.drawBitmap(bitmap, matrix, paint);
                }
            } finally {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }
}
