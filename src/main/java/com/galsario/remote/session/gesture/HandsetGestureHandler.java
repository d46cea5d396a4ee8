/*
 * Turns gestures reported by a ContextHost detector into remote mouse and wheel input, and into
 * local pan and zoom of a ZoomController, for handset-sized screens. The constructor builds one
 * listener per gesture kind, and attachTo registers them on the detector. setSession must be
 * called before the first gesture arrives, because the pan, zoom and tap paths all read the
 * session. Single-finger drags pan the view, and double-tap gestures send mouse event codes
 * through InputHelper. Two-finger pinches rescale around the pinch midpoint, directional scrolls
 * become wheel deltas, and taps also record their content-space position in the PointerState
 * singleton.
 */
package com.galsario.remote.session.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import app.gesture.ContextHost;
import app.gesture.TouchGestureDetector;
import app.zoom.ZoomController;
import app.zoom.ZoomState;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.hotkey.PointerState;
import com.galsario.remote.utils.InputHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandsetGestureHandler {
    private static final Logger log = LoggerFactory.getLogger("ST-View");
    private ZoomController session;
    private ServerInfoBean serverInfo;
    private ContextHost.GestureListener scrollListener;
    private ContextHost.GestureListener secondScrollListener;
    private ContextHost.DoubleTapListener doubleTapListener;
    private ContextHost.DoubleTapListener secondDoubleTapListener;
    private TouchGestureDetector.ZoomListener zoomListener;
    private TouchGestureDetector.ScrollListener directionListener;

    public HandsetGestureHandler(Context context, ServerInfoBean server) {
        this.serverInfo = server;
        this.scrollListener = new HandsetGestureHandler.TapGestureListener();
        // The secondary slots get the very same instances as the primary ones, so any state a
        // listener holds, such as the stored down event, is shared between both slots.
        this.secondScrollListener = scrollListener;
        this.doubleTapListener = new HandsetGestureHandler.DoubleTapGestureListener();
        this.secondDoubleTapListener = doubleTapListener;
        this.zoomListener = new HandsetGestureHandler.ZoomGestureListener();
        this.directionListener = new HandsetGestureHandler.DirectionGestureListener();
    }

    public void setSession(ZoomController session) {
        this.session = session;
    }

    /**
     * Maps a screen point to content coordinates through the current zoom state and stores it as
     * the shared pointer position; a point the zoom state reports as out of bounds leaves the
     * stored position unchanged.
     */
    public void tapAt(float x, float y) {
        ZoomState state = session.getZoomState();
        if (!state.isOutOfBounds(x, y)) {
            PointerState.getInstance().setPosition(state.screenToContent(x, y));
        }
    }

    /**
     * Only registers the listeners; none of them reads the session until a gesture is delivered,
     * so the session may be set after this call as long as it is set before the first gesture.
     */
    public void attachTo(ContextHost view) {
        view.setGestureListener(scrollListener);
        view.setSecondaryGestureListener(secondScrollListener);
        view.setDoubleTapListener(doubleTapListener);
        view.setSecondaryDoubleTapListener(secondDoubleTapListener);
        view.setZoomListener(zoomListener);
        view.setScrollListener(directionListener);
    }

    private class DirectionGestureListener implements TouchGestureDetector.ScrollListener {
        @Override
        public void onScroll(MotionEvent e, float distanceX, float distanceY, TouchGestureDetector.Direction direction) {
            switch (direction) {
                case UP:
                case DOWN:
                    // Vertical scrolls send only the Y distance and horizontal ones only the X
                    // distance; the cast truncates toward zero, so 3.7 sends 3 and -0.6 sends 0.
                    InputHelper.sendWheel(0, (int) distanceY);
                    break;
                case LEFT:
                case RIGHT:
                    InputHelper.sendWheel((int) distanceX, 0);
                    break;
            }
        }

        @Override
        public void onScrollEnd(MotionEvent e) {

        }

        @Override
        public void onScrollStart(MotionEvent e) {

        }
    }

    /**
     * Each pinch is measured from the scale captured at its start, and the offset derived from the
     * detector's factor is added to that base rather than to the live scale.
     */
    private class ZoomGestureListener implements TouchGestureDetector.ZoomListener {
        private float zoomRatio;

        private final double lnTwo = Math.log(2);
        private PointF zoomCenter = new PointF();

        @Override
        public void onZoomStart(MotionEvent e) {
            // The centre is the midpoint of the first two pointers and stays fixed for the whole
            // pinch, so the start event must carry at least two pointers.
            zoomCenter.x = (e.getX(0)+e.getX(1))/2;
            zoomCenter.y = (e.getY(0)+e.getY(1))/2;
            zoomRatio = session.getZoomState().getScale();
            log.trace("HandsetOnZoomListener::onZoomStarted" +
                    " mZoomRatio:" + zoomRatio +
                    " mZoomCenterPoint.x:" + zoomCenter.x +
                    " mZoomCenterPoint.y:" + zoomCenter.y);
        }

        @Override
        public void onZoomEnd(MotionEvent e) {
            log.trace("HandsetOnZoomListener::onZoomEnded");
        }

        @Override
        public void onZoom(MotionEvent e, final float factor) {
            float nextZoomRatio;
            try {
                // The offset is 1.5 times the base-2 logarithm of the factor: a factor of 2 gives
                // +1.5, 0.5 gives -1.5 and 1 gives 0. Offsets within 0.001 of zero, and the NaN
                // that a negative factor produces, skip the zoom call.
                nextZoomRatio =(float)(Math.log(factor) / lnTwo * 1.5);
                if (Math.abs(nextZoomRatio) > 0.001) {
                    session.zoomAt(zoomRatio + nextZoomRatio, zoomCenter.x, zoomCenter.y);
                }
            } catch (Exception ex) {
                log.error("HandsetOnZoomListener::onZooming ex:" + ex.toString());
            }
        }
    }

    private class DoubleTapGestureListener extends ContextHost.DoubleTapAdapter {

        /**
         * Private copy of the latest double-tap down event, kept so that a later drag start can
         * press at the original touch point.
         */
        private MotionEvent lastEvent;

        @Override
        public boolean onDoubleTapMove(MotionEvent e, int dx, int dy) {
            // Each step of a double-tap drag sends event code 10 at the finger's current position,
            // truncated to whole pixels.
            InputHelper.sendMouseEvent(10, (int)e.getX(), (int)e.getY(), 0);
            return true;
        }

        @Override
        public boolean onDoubleTapDownToUp(MotionEvent e) {
            log.trace("HandsetOnDoubleTapListener::onDoubleTapDownToUp e.x:" + e.getX() + " e.y:" + e.getY());
            // Sends the 5/6 pair twice with a 50 ms pause that blocks the calling thread, adds a
            // third pair when the server type is 3, and then records the tap position.
            InputHelper.sendMouseEvent(5, (int)e.getX(), (int)e.getY(), 0);
            InputHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);

            try { Thread.sleep(50); } catch (Exception ignored) {}
            InputHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
            InputHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);

            if (serverInfo.getType() == 3) {
                InputHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
                InputHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);
            }

            tapAt(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapDown(final MotionEvent e) {
            if (lastEvent != null) {
                lastEvent.recycle();
            }
            // MotionEvent.obtain makes a copy, because the framework reuses the event it passes
            // in; the previous copy is recycled before it is replaced.
            lastEvent = MotionEvent.obtain(e);
            return true;
        }

        @Override
        public boolean onDoubleTapMoveStart(final MotionEvent e) {
            log.trace("HandsetOnDoubleTapListener::onDoubleTapMoveStart e.x:" + e.getX() + " e.y:" + e.getY());
            // The press goes to the stored down position rather than to where movement was
            // detected, so the drag starts where the finger first touched; onDoubleTapDown must
            // have run first.
            InputHelper.sendMouseEvent(5, (int)lastEvent.getX(), (int)lastEvent.getY(), 0);
            return true;
        }

        @Override
        public boolean onDoubleTapMoveToUp(final MotionEvent e) {
            log.trace("HandsetOnDoubleTapListener::onDoubleTapMoveToUp e.x:" + e.getX() + " e.y:" + e.getY());
            // Code 6 at the lift point closes the drag that code 5 opened in onDoubleTapMoveStart.
            InputHelper.sendMouseEvent(6, (int)e.getX(), (int)e.getY(), 0);
            return true;
        }
    }

    private class TapGestureListener extends ContextHost.TapAdapter {
        @Override
        public boolean onSingleTapMove(MotionEvent e, int dx, int dy) {
            // Single-finger drags pan the local view by the detector's deltas and send nothing to
            // the remote side.
            session.panBy(dx, dy);
            return true;
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            log.trace("HandsetOnTapListener::onLongPress e.x:" + e.getX() + " e.y:" + e.getY());
            // A long press sends code 8 and then code 9 at the press point, without updating the
            // stored pointer position.
            InputHelper.sendMouseEvent(8, (int) e.getX(), (int) e.getY(), 0);
            InputHelper.sendMouseEvent(9, (int) e.getX(), (int) e.getY(), 0);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            log.trace("HandsetOnTapListener::onSingleTapConfirmed e.x:" + e.getX() + " e.y:" + e.getY());
            // A confirmed single tap sends one 5/6 pair and then records the tap position.
            InputHelper.sendMouseEvent(5, (int) e.getX(), (int) e.getY(), 0);
            InputHelper.sendMouseEvent(6, (int) e.getX(), (int) e.getY(), 0);

            tapAt(e.getX(), e.getY());
            return true;
        }
    }
}
