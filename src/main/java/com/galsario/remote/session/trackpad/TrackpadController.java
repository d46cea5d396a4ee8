/*
 * Turns touchpad gestures on the session surface into a virtual cursor and remote mouse input.
 * registerListeners hands inner tap, double-tap, zoom and scroll listeners to a ContextHost. Tap
 * and drag callbacks record the last touch point and feed the CursorAccelerator. moveCursor turns
 * finger movement into cursor movement and viewport panning, and InputHelper sends mouse and wheel
 * events at the cursor position. Cursor position, lastTouch and surface size are shared by all
 * callbacks, and lastTouch must be set on touch down before a move so that deltas start from the
 * finger's first position. Pinch zoom goes to the ZoomController, with the cursor hidden during
 * the pinch and recentred afterwards.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import app.gesture.ContextHost;
import app.gesture.TouchGestureDetector;
import app.zoom.ZoomController;
import app.zoom.ZoomState;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.utils.InputHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadController {
    private static final Logger logger = LoggerFactory.getLogger("ST-Trackpad");

    private final ServerInfoBean serverInfo;
    private TrackpadManager host;
    private ZoomController viewport;

    private final DisplayMetrics displayMetrics;
    private ContextHost.SingleTapListener tapListener;
    /**
     * Holds the same object as tapListener, and registerListeners passes it to the add method as
     * well as the set method.
     */
    private ContextHost.SingleTapListener tapListenerAlias;
    private ContextHost.DoubleTapHandler doubleTapListener;
    private ContextHost.DoubleTapHandler doubleTapListenerAlias;
    private TouchGestureDetector.ZoomListener zoomListener;
    private TouchGestureDetector.ScrollListener scrollListener;
    private CursorAccelerator touchAccelerator;
    private ContextHost touchHandler;

    /**
     * Cursor position in surface pixels; the constructor replaces the -1 values with the screen
     * centre.
     */
    private float cursorX = -1;
    private float cursorY = -1;
    /**
     * Finger position of the previous touch event; moveCursor measures deltas from it, and the -1
     * start value is overwritten on the first down event.
     */
    private PointF lastTouch = new PointF(-1, -1);
    /**
     * Pixels at the bottom of the surface that moveCursor leaves out when measuring the distance
     * to the bottom edge.
     */
    private int mousePanelPadding = 0;

    /**
     * Both multipliers are passed to CursorAccelerator.applyAcceleration on every move.
     */
    private float sensitivity = 1.0f;
    private float acceleration = 1.0f;

    /**
     * These start as the display size and are replaced by setSurfaceSize; moveCursor clamps the
     * cursor to them and uses a third of each as the panning border.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    private Handler handler;

    public TrackpadController(Context context, ServerInfoBean serverInfoBean, TrackpadManager host) {
        logger.trace("TrackpadOnGestureListener::constructor");
        this.serverInfo = serverInfoBean;
        this.host = host;
        this.viewport = host.getCoordinateMapper();
        // This Handler is bound to the constructing thread's Looper and lets setSurfaceSize defer
        // its refresh.
        this.handler = new Handler();

        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.surfaceWidth = displayMetrics.widthPixels;
        this.surfaceHeight = displayMetrics.heightPixels;
        // This is integer division, so a 1081-pixel-wide display starts the cursor at x 540.
        this.cursorX = this.surfaceWidth / 2;
        this.cursorY = this.surfaceHeight / 2;

        this.tapListener = new TapListener();
        this.tapListenerAlias = this.tapListener;
        this.doubleTapListener = new DoubleTapListener();
        this.doubleTapListenerAlias = this.doubleTapListener;
        this.zoomListener = new ZoomListener();
        this.scrollListener = new ScrollListener();
        this.touchAccelerator = new CursorAccelerator(context);
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public float getCursorY() {
        return this.cursorY;
    }

    /**
     * The host given to registerListeners, or null before that.
     */
    public ContextHost getTouchHandler() {
        return this.touchHandler;
    }

    public ContextHost.DoubleTapHandler getDoubleTapListener() {
        return this.doubleTapListener;
    }

    /**
     * Unlike the setters, this pushes the new position to the host; onZoomEnd uses it to bring the
     * cursor back into view after a pinch.
     */
    public void centerCursor() {
        this.cursorX = this.surfaceWidth / 2;
        this.cursorY = this.surfaceHeight / 2;
        this.host.moveCursor((int) this.cursorX, (int) this.cursorY);
    }

    public float getCursorX() {
        return this.cursorX;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    public void setMousePanelPadding(int value) {
        logger.trace("TrackpadOnGestureListener::setMousePanelPadding value:" + value);

        this.mousePanelPadding = value;
    }

    /**
     * Moves the cursor by the accelerated finger delta since lastTouch, in four steps. It keeps
     * the target inside the video content, then inside the surface, then turns part of the
     * movement into viewport panning when the cursor is within a third of an edge, and finally
     * applies the rest to the cursor. Callers advance lastTouch afterwards.
     */
    private void moveCursor(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        float deltaX = x - this.lastTouch.x;
        float deltaY = y - this.lastTouch.y;
        // The width is integer-divided by 3, so a 1200-pixel surface gives a 400-pixel border
        // zone.
        float borderW = this.surfaceWidth / 3;
        float borderH = this.surfaceHeight / 3;

        // The accelerator gets true for the X delta and false for the Y delta.
        deltaX = this.touchAccelerator.applyAcceleration(this.sensitivity, this.acceleration, deltaX, true);
        deltaY = this.touchAccelerator.applyAcceleration(this.sensitivity, this.acceleration, deltaY, false);

        // The target goes to content coordinates and back, so the cursor cannot pass the video
        // edges at any zoom or pan. The delta is then recomputed from the clamped point.
        ZoomState zs = this.viewport.getZoomState();
        PointF pContent = zs.screenToContent(this.cursorX + deltaX, this.cursorY + deltaY);
        if (pContent.x < 0) {
            pContent.x = 0;
        }
        if (pContent.x >= zs.getVideoWidth()) {
            pContent.x = zs.getVideoWidth();
        }
        if (pContent.y < 0) {
            pContent.y = 0;
        }
        if (pContent.y >= zs.getVideoHeight()) {
            pContent.y = zs.getVideoHeight();
        }
        PointF screenPoint = zs.contentToScreen(pContent.x, pContent.y);
        deltaX = screenPoint.x - this.cursorX;
        deltaY = screenPoint.y - this.cursorY;

        // The content clamp alone allows off-screen points when the zoomed video is larger than
        // the surface, so the position is also clamped to the surface.
        if (this.cursorX + deltaX < 0)
            deltaX = -this.cursorX;
        if (this.cursorX + deltaX > this.surfaceWidth)
            deltaX = this.surfaceWidth - this.cursorX;
        if (this.cursorY + deltaY < 0)
            deltaY = -this.cursorY;
        if (this.cursorY + deltaY > this.surfaceHeight)
            deltaY = this.surfaceHeight - this.cursorY;

        // This is the distance left between the moved cursor and the edge it is heading towards.
        // At the bottom, mousePanelPadding is subtracted, so the panel area counts as edge.
        float diffX, diffY;
        if (deltaX < 0)
            diffX = this.cursorX + deltaX;
        else
            diffX = surfaceWidth - cursorX - deltaX;

        if (deltaY < 0)
            diffY = this.cursorY + deltaY;
        else
            diffY = surfaceHeight - this.mousePanelPadding - this.cursorY - deltaY;

        // pan videoView in 4 cases (top/left/bottom/right)
        float dragDiffX = 0;
        float dragDiffY = 0;

        // compute limit of pan
        PointF pCorner = zs.screenToContent(this.cursorX + deltaX, this.cursorY + deltaY);
        float panW;
        if (deltaX < 0) {
            panW = pCorner.x;
        } else {
            panW = zs.getVideoWidth() - pCorner.x;
        }
        float panH;
        if (deltaY < 0) {
            panH = pCorner.y;
        } else {
            panH = zs.getVideoHeight() - pCorner.y;
        }
        float screenPanW = zs.getScale() * panW;
        float screenPanH = zs.getScale() * panH;

        // Inside the border zone, movement is shifted from the cursor into panning. Example: width
        // 1200, cursorX 900 and deltaX 20 give diffX 280, which is under 400. With screenPanW 500,
        // dragDiffX = min(20, 220) = 20, so deltaX becomes 0 and the view pans while the cursor
        // stays. On this axis diffX is never negative, so a leftward delta always goes wholly to
        // panning.
        if (diffX < borderW && ((int) diffX) < (int) screenPanW) {
            dragDiffX = Math.min(deltaX, screenPanW-diffX);
            deltaX -= dragDiffX;
        }
        if (diffY < borderH && ((int) diffY) < (int) screenPanH) {
            dragDiffY = Math.min(deltaY, screenPanH-diffY);
            deltaY -= dragDiffY;
        }


        if (dragDiffX != 0 || dragDiffY != 0) {
            this.viewport.panBy(-dragDiffX, -dragDiffY);
        }

        this.cursorX += deltaX;
        this.cursorY += deltaY;
        // The host gets truncated integers, while cursorX and cursorY keep their fractions for the
        // next move.
        this.host.moveCursor((int) this.cursorX, (int) this.cursorY);
    }


    /**
     * The cursor is not clamped to the new size here. The refresh is posted to the handler rather
     * than run inline, so it runs after this call returns.
     */
    public void setSurfaceSize(int width, int height) {
        logger.trace("TrackpadOnGestureListener::setSurfaceSize width:" + width + " height:" + height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        this.handler.post(new DelayedRefresh(this));
    }

    /**
     * Gestures reach this controller only after this call. The tap and double-tap listeners are
     * passed to both the set and add methods of the host.
     */
    public void registerListeners(ContextHost contextHost) {
        this.touchHandler = contextHost;
        contextHost.setSingleTapListener(tapListener);
        contextHost.addSingleTapListener(tapListenerAlias);
        contextHost.setDoubleTapListener(doubleTapListener);
        contextHost.addDoubleTapListener(doubleTapListenerAlias);
        contextHost.setZoomListener(zoomListener);
        contextHost.setScrollListener(scrollListener);
    }

    /**
     * Handles single-finger gestures. Down and move-start record lastTouch, moving drives the
     * cursor, and a confirmed tap clicks at the cursor position, not at the finger position.
     */
    private class TapListener extends ContextHost.TapAdapter {
        @Override
        public boolean onSingleTapDown(MotionEvent motionEvent) {
            logger.trace("TrackpadOnTapListener::onSingleTapDown x:" + motionEvent.getX() + " y:" + motionEvent.getY());
            TrackpadController.this.lastTouch.set(motionEvent.getX(), motionEvent.getY());
            // The accelerator sees down, moving and up events, but not move-start.
            TrackpadController.this.touchAccelerator.onTouch(null, motionEvent);
            return true;
        }

        @Override
        public boolean onSingleTapMoveToUp(MotionEvent motionEvent) {
            logger.trace("TrackpadOnTapListener::onSingleTapMoveToUp x:" + motionEvent.getX() + " y:" + motionEvent.getY());
            TrackpadController.this.lastTouch.set(motionEvent.getX(), motionEvent.getY());
            TrackpadController.this.touchAccelerator.onTouch(null, motionEvent);
            return true;
        }

        @Override
        public boolean onSingleTapMoveStart(MotionEvent motionEvent) {
            logger.trace("TrackpadOnTapListener::onSingleTapMoveStart x:" + motionEvent.getX() + " y:" + motionEvent.getY());
            TrackpadController.this.lastTouch.set(motionEvent.getX(), motionEvent.getY());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            logger.trace("TrackpadOnTapListener::onSingleTapConfirmed x:" + e.getX() + " y:" + e.getY());

            // While the host's panel is enabled, taps send nothing. Otherwise events 5 and 6 go
            // out as a pair at the cursor, and the host is told of the tap.
            if (!TrackpadController.this.host.isPanelEnabled()) {
                InputHelper.sendMouseEvent(5, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
                InputHelper.sendMouseEvent(6, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);

                TrackpadController.this.host.dispatchTap((int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY);
            }

            return true;
        }

        @Override
        public boolean onSingleTapMoving(MotionEvent e1, int moveCount, int touchCount) {
            // The order matters here. moveCursor needs the old lastTouch to compute the delta,
            // then event 10 reports the new cursor position, and only then is lastTouch advanced.
            TrackpadController.this.touchAccelerator.onTouch(null, e1);
            TrackpadController.this.moveCursor(e1);

            InputHelper.sendMouseEvent(10, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
            TrackpadController.this.lastTouch.set(e1.getX(), e1.getY());

            return true;
        }
    }

    /**
     * Handles gestures that start with a second tap. A tap-tap sends repeated pairs of events 5
     * and 6. Tap-and-drag sends 5 at move start, 10 while moving and 6 at release. All of these go
     * to the cursor position and only while the panel is disabled; the cursor moves either way.
     */
    private class DoubleTapListener extends ContextHost.DoubleTapAdapter {

        @Override
        public boolean onDoubleTapDown(MotionEvent motionEvent) {
            logger.trace("TrackpadOnDoubleTapListener::onDoubleTapDown x:" + motionEvent.getX() + " y:" + motionEvent.getY());
            TrackpadController.this.lastTouch.set(motionEvent.getX(), motionEvent.getY());
            TrackpadController.this.touchAccelerator.onTouch(null, motionEvent);
            return true;
        }

        @Override
        public boolean onDoubleTapMoving(MotionEvent motionEvent, int moveCount, int touchCount) {
            if (!TrackpadController.this.host.isPanelEnabled()) {
                // This is sent before moveCursor, so each event carries the position from before
                // this step.
                InputHelper.sendMouseEvent(10, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
            }
            TrackpadController.this.touchAccelerator.onTouch(null, motionEvent);
            TrackpadController.this.moveCursor(motionEvent);
            TrackpadController.this.lastTouch.set(motionEvent.getX(), motionEvent.getY());

            return true;
        }

        @Override
        public boolean onDoubleTapDownToUp(MotionEvent motionEvent) {
            logger.trace("TrackpadOnDoubleTapListener::onDoubleTapDownToUp x:" + motionEvent.getX() + " y:" + motionEvent.getY());
            TrackpadController.this.touchAccelerator.onTouch(null, motionEvent);
            if (!TrackpadController.this.host.isPanelEnabled()) {
                InputHelper.sendMouseEvent(5, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
                InputHelper.sendMouseEvent(6, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);

                try {
                    // Blocks the calling thread for 50 ms between the two pairs; an exception only
                    // ends the wait early.
                    Thread.sleep(50);
                } catch (Exception e) {
                }
                InputHelper.sendMouseEvent(5, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
                InputHelper.sendMouseEvent(6, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);

                // Servers whose type is 3 receive a third pair.
                if (TrackpadController.this.serverInfo.getType() == 3) {
                    InputHelper.sendMouseEvent(5, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
                    InputHelper.sendMouseEvent(6, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
                }

                TrackpadController.this.host.dispatchTap((int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapMoveStart(MotionEvent motionEvent) {
            logger.trace("TrackpadOnDoubleTapListener::onDoubleTapMoveStart x:" + motionEvent.getX() + " y:" + motionEvent.getY());
            TrackpadController.this.lastTouch.set(motionEvent.getX(), motionEvent.getY());

            if (!TrackpadController.this.host.isPanelEnabled()) {
                InputHelper.sendMouseEvent(5, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapMoveToUp(MotionEvent motionEvent) {
            logger.trace("TrackpadOnDoubleTapListener::onDoubleTapMoveToUp x:" + motionEvent.getX() + " y:" + motionEvent.getY());
            TrackpadController.this.touchAccelerator.onTouch(null, motionEvent);

            if (!TrackpadController.this.host.isPanelEnabled()) {
                // Pairs with the event 5 sent in onDoubleTapMoveStart.
                InputHelper.sendMouseEvent(6, (int) TrackpadController.this.cursorX, (int) TrackpadController.this.cursorY, 0);
            }

            TrackpadController.this.lastTouch.set(motionEvent.getX(), motionEvent.getY());

            return true;
        }
    }

    /**
     * Pinch zoom around the midpoint of the first two pointers, measured from the scale at pinch
     * start.
     */
    private class ZoomListener implements TouchGestureDetector.ZoomListener {
        private float zoomStartRatio;
        final private double ln2 = Math.log(2.0);
        private PointF zoomCenter = new PointF();

        @Override
        public void onZoomStart(MotionEvent event) {
            // Reads pointers 0 and 1, so the event must carry at least two pointers.
            this.zoomCenter.x = (event.getX(0) + event.getX(1)) / 2;
            this.zoomCenter.y = (event.getY(0) + event.getY(1)) / 2;
            // Each onZoom call adds its offset to this captured scale, not to the scale left by
            // the previous call.
            this.zoomStartRatio = TrackpadController.this.viewport.getZoomState().getScale();
            TrackpadController.this.host.hideCursor();
            logger.trace("TrackpadOnZoomListener::onZoomStarted mZoomRatio:" + this.zoomStartRatio + " mZoomCenterPoint.x:" + this.zoomCenter.x + " mZoomCenterPoint.y:" + this.zoomCenter.y);
        }

        @Override
        public void onZoomEnd(MotionEvent event) {
            logger.trace("TrackpadOnZoomListener::onZoomEnded");
            TrackpadController.this.centerCursor();
            TrackpadController.this.host.showCursor();
        }

        @Override
        public void onZoom(MotionEvent event, float factor) {
            try {
                // The factor becomes a log2 offset times 1.5. Factor 2 gives +1.5, factor 0.5
                // gives -1.5, and factor 1 gives 0, which the threshold skips.
                float scale = (float) (Math.log(factor) / this.ln2 * 1.5);
                if (Math.abs(scale) > 0.001)
                    TrackpadController.this.viewport.zoomAt(this.zoomStartRatio + scale, this.zoomCenter.x, this.zoomCenter.y);
            } catch (Exception e) {
                logger.error("TrackpadOnZoomListener::onZooming ex:" + e.toString());
            }
        }
    }

    /**
     * Turns a scroll gesture into an axis-locked wheel event.
     */
    private class ScrollListener implements TouchGestureDetector.ScrollListener {
        @Override
        public void onScrollStart(MotionEvent event) {
        }

        @Override
        public void onScrollEnd(MotionEvent event) {
        }

        @Override
        public void onScroll(MotionEvent event, float dx, float dy, TouchGestureDetector.Direction dir) {
            // Truncation drops fractions, so a move of 0.8 pixels sends 0.
            int dxInt = (int) dx;
            int dyInt = (int) dy;

            // Vertical directions zero the horizontal part and vice versa; any other direction
            // value sends both parts.
            switch (dir) {
                case UP:
                case DOWN: {
                    dxInt = 0;
                    break;
                }
                case LEFT:
                case RIGHT: {
                    dyInt = 0;
                    break;
                }
            }

            InputHelper.sendWheel(dxInt, dyInt);
        }
    }
}
