/*
 * Shows the remote desktop in a TextureView and hands its surface to one of two renderers, chosen
 * once in the constructor: a MediaCodec decoder for render type 4, the native renderer otherwise.
 * The surface listener callbacks create and release the Surface. pause and resume only decide
 * whether the renderer holds it, and attach and detach keep the renderer from getting the same
 * surface twice or being told to drop one it never had. Zoom is applied as a view transform, and
 * the last zoom state is reapplied whenever the surface appears or changes size.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.zoom.ZoomState;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.support.SurfaceCallback;
import com.galsario.remote.player.support.VideoRenderMediaCodec;
import com.galsario.remote.player.support.VideoRenderNative;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Render types 3 (native code draws into the surface) and 4 (MediaCodec decodes into it). The
 * picture fills the view's surface, and zoom and pan are applied as the view's transform.
 */
class DesktopVideoView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private static final Logger log = LoggerFactory.getLogger("ST-Video");

    private final SurfaceCallback renderer;
    private SizeListener callback;
    private Surface surface;
    /**
     * True while the renderer holds the surface, so each onSurfaceCreated is matched by exactly
     * one onSurfaceDestroyed.
     */
    private boolean attached = false;
    /**
     * Kept apart from attached so that a surface arriving while paused is held back from the
     * renderer until resume.
     */
    private boolean paused = false;
    /**
     * Last zoom state, reapplied once the view has a size, since applyZoom does nothing while
     * width or height is 0.
     */
    private ZoomState zoomState;

    DesktopVideoView(Context context, SessionContext session, int renderType, final Handler handler) {
        super(context);
        if (renderType == 4) {
            VideoRenderMediaCodec codec = new VideoRenderMediaCodec(session);
            codec.setSizeListener(new PlayerListeners.SizeListener() {
                @Override
                public void onSizeChanged(final int w, final int h) {
                    // The decoder calls this on its own thread; posting moves the report to the UI
                    // thread, and callback is read there, so a listener cleared in the meantime
                    // gets nothing.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onVideoSize(w, h);
                        }
                    });
                }
            });
            codec.setErrorListener(new VideoRenderMediaCodec.ErrorListener() {
                @Override
                public void onError(String bookmark) {
                    // 202: the session screen falls back to the native renderer
                    if (handler != null)
                        handler.sendEmptyMessage(202);
                }
            });
            renderer = codec;
        } else {
            renderer = new VideoRenderNative(session);
        }
        setSurfaceTextureListener(this);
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
        detach();
    }

    @Override
    public void resume() {
        paused = false;
        attach();
    }

    @Override
    public void applyZoom(ZoomState state) {
        zoomState = state;
        if (getWidth() == 0 || getHeight() == 0)
            return;
        Matrix matrix = new Matrix();
        // The surface fills the view, so the scale is the zoomed picture size over the view size:
        // a 1920-pixel-wide picture at scale 0.5 in a 960-pixel-wide view gives an x scale of 1.0.
        matrix.setScale(state.getVideoWidth() * state.getScale() / getWidth(),
                state.getVideoHeight() * state.getScale() / getHeight());
        matrix.postTranslate(state.getPanX(), state.getPanY());
        setTransform(matrix);
    }

    /**
     * Called when the connection status changes: the renderer lets go of the surface and takes
     * it again, so the picture restarts on the new connection.
     */
    public void resetConnType(int status, int reason) {
        log.debug("DesktopVideoView::resetConnType status:" + status + " reason:" + reason);
        if (attached) {
            detach();
            attach();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (callback != null)
            callback.onSurfaceSize(width, height);
        if (zoomState != null)
            applyZoom(zoomState);
        // While paused the new surface is kept but not attached; resume attaches it.
        if (!paused)
            attach();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (surface != null)
            renderer.onSurfaceChanged(surface, 0, width, height);
        if (callback != null)
            callback.onSurfaceSize(width, height);
        if (zoomState != null)
            applyZoom(zoomState);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        detach();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the view release the SurfaceTexture itself, once the renderer has
        // let go of the Surface above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private void attach() {
        // Without a surface this returns early, so a resume that comes before the texture exists
        // waits for onSurfaceTextureAvailable.
        if (attached || surface == null)
            return;
        attached = true;
        renderer.onSurfaceCreated(surface);
    }

    private void detach() {
        if (!attached)
            return;
        attached = false;
        renderer.onSurfaceDestroyed(surface);
    }
}
