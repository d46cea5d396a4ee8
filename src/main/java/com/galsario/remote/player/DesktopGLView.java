package com.galsario.remote.player;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.zoom.ZoomState;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.support.VideoRenderGL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Render type 2: native code draws each frame on the GL thread (RenderRunnable), and every frame
 * shown queues the next one. Zoom and pan set the GL viewport.
 */
class DesktopGLView extends GLSurfaceView implements RenderView {
    final VideoRenderGL renderer;
    private final Runnable renderRunnable = new RenderRunnable(this);
    private SizeListener callback;
    private int surfaceHeight;

    DesktopGLView(Context context, SessionContext session) {
        super(context);
        renderer = new VideoRenderGL(session);
        setEGLContextClientVersion(2);
        setRenderer(new FrameRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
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
        onPause();
        renderer.stop();
    }

    @Override
    public void resume() {
        onResume();
    }

    @Override
    public void applyZoom(ZoomState state) {
        final int w = (int) (state.getVideoWidth() * state.getScale());
        final int h = (int) (state.getVideoHeight() * state.getScale());
        final int x = state.getPanX();
        final int top = state.getPanY();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // GL counts y from the bottom edge
                GLES20.glViewport(x, surfaceHeight - top - h, w, h);
            }
        });
    }

    private class FrameRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            renderer.start();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, final int width, final int height) {
            surfaceHeight = height;
            GLES20.glViewport(0, 0, width, height);
            // the zoom observers run on the UI thread
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onSurfaceSize(width, height);
                }
            });
            queueEvent(renderRunnable);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // the frame drawn by renderRunnable is shown now; the next one is drawn after it
            queueEvent(renderRunnable);
        }
    }
}
