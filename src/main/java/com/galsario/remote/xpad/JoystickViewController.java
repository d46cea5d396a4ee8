/*
 * Hosts the on-screen circular pad. createView sizes and skins a CirclePadView from the profile
 * and picks either a joystick or a trackpoint handler. onTouch follows a single pointer, moves the
 * drawn nub and forwards the pointer's offset from the view centre to that handler. Radii and the
 * handler are set up only in createView, so it must run before any touch arrives. On lift or
 * cancel, the nub snaps back and the handler gets (0, 0).
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.xpad.a.Action;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.view.CirclePadView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoystickViewController extends BaseWidget<CirclePadView, JoystickInfo> {
    private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");

    /**
     * Pad and nub sizes in pixels, passed to the view's skin.
     */
    private int padRadius;

    private int nubRadius;

    /**
     * Bounds in pixels for the drawn nub's distance from centre.
     */
    private int nubMoveRadiusMin;
    private int nubMoveRadiusMax;
    /**
     * Radius in pixels within which isInside counts a point as a hit.
     */
    private int touchRadius;

    /**
     * Id of the pointer being followed, or -1 when no pointer is tracked.
     */
    private int pointerId = -1;

    @Override
    protected void onDetached() {
    }

    @Override
    protected void onAttached() {
    }

    /**
     * Distance of a view-local point from the view's centre.
     */
    private double distanceFromCenter(float x, float y) {
        float xFromCenter = x - (getView().getWidth() / 2.0f);
        float yFromCenter = y - (getView().getHeight() / 2.0f);
        return Math.sqrt(xFromCenter*xFromCenter + yFromCenter*yFromCenter);
    }

    /**
     * Set in createView. It receives the raw, unclamped pointer offset.
     */
    private Action regionHandler;

    /**
     * Clamps only the drawn nub. With a max of 50, a touch 100 px right of centre gives scale 0.5
     * and the nub sits at 50. With a min of 10, a touch at distance 5 gives scale 2 and the nub
     * sits at 10.
     */
    private void moveNub(float x, float y) {
        final float xFromCenter = x - (getView().getWidth() / 2.0f);
        final float yFromCenter = y - (getView().getHeight() / 2.0f);

        float distanceFromCenter = (float) Math.sqrt(xFromCenter*xFromCenter + yFromCenter*yFromCenter);
        float nubOffsetScale = 0;
        // At the exact centre the scale would divide by zero, so the nub is left where it was. The
        // handler is still told about the move.
        if (distanceFromCenter != 0) {
            // keep the nub between the min and max move radius
            float distanceFromBounds;
            if (distanceFromCenter > nubMoveRadiusMax) {
                distanceFromBounds = nubMoveRadiusMax;
                nubOffsetScale = distanceFromBounds / distanceFromCenter;
            } else if (distanceFromCenter < nubMoveRadiusMin) {
                distanceFromBounds = nubMoveRadiusMin;
                nubOffsetScale = distanceFromBounds / distanceFromCenter;
            } else {
                nubOffsetScale = 1;
            }

            float nubOffsetX = xFromCenter * nubOffsetScale;
            float nubOffsetY = yFromCenter * nubOffsetScale;
            getView().setNubOffset(nubOffsetX, nubOffsetY);
        }

        // The handler gets the offset before clamping, not the nub position.
        regionHandler.moveTo(xFromCenter, yFromCenter);
    }

    private void resetNub() {
        getView().setNubOffset(0, 0);
        regionHandler.moveTo(0, 0);
    }

    @Override
    public CirclePadView createView(JoystickInfo info) {
        logger.trace("JoystickView::onCreate");
        Context context = getHost().getContext();

        padRadius = toPx(info.getPadRadius());

        nubRadius = toPx(info.getNubRadius());

        CirclePadView view = new CirclePadView(context);

        Drawable backgroundUp = loadDrawable(info.getBackgroundUp());
        Drawable foregroundUp = loadDrawable(info.getForegroundUp());
        view.setSkin(backgroundUp, padRadius, foregroundUp, nubRadius);

        nubMoveRadiusMin = toPx(info.getNubMoveRadiusMin());
        nubMoveRadiusMax = toPx(info.getNubMoveRadiusMax());
        touchRadius = toPx(info.getTouchRadius());

        // The trackpoint branch casts, so the info must be a TrackPointInfo for that device type.
        switch (info.getDeviceType()) {
            case JOYSTICK:
                final JoystickController joystickHandler = new JoystickController(getHost(), info);
                regionHandler = joystickHandler;
                break;
            case TRACKPOINT:
                final TrackPointHandler trackpointHandler = new TrackPointHandler(getHost(), (TrackPointInfo)info);
                regionHandler = trackpointHandler;
                break;
            default:
                throw new IllegalArgumentException("invalid device type: " + info.getDeviceType());
        }

        return view;
    }

        @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int action = event.getActionMasked();

        // Pointer indices can change between events, so the tracked id is searched for again in
        // each event.
        int trackedPointerIndex = -1;
        if (pointerId >= 0) {
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                if (event.getPointerId(i) == pointerId) {
                    trackedPointerIndex = i;
                    break;
                }
            }
        }

        // If the tracked pointer is absent, coordinates come from the pointer that caused this
        // action. For moves, getActionIndex is 0.
        float x = trackedPointerIndex >= 0 ? event.getX(trackedPointerIndex) : event.getX(pointerIndex);
        float y = trackedPointerIndex >= 0 ? event.getY(trackedPointerIndex) : event.getY(pointerIndex);

        boolean handled = false;
        switch (action) {
            // First finger down: adopt it as the tracked pointer.
            case MotionEvent.ACTION_DOWN:
                handled = true;
                if (pointerId >= 0) {
                    logger.warn("event should have been handled by ACTION_POINTER_DOWN");
                }
                pointerId = event.getPointerId(pointerIndex);
                moveNub(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = true;
                if (trackedPointerIndex < 0) {
                    logger.warn("move event dispatched to joystick before down event");
                }
                moveNub(x, y);
                break;
            // The last finger is up: stop tracking and recentre. handled stays false here.
            case MotionEvent.ACTION_UP:
                if (event.getPointerId(pointerIndex) != pointerId) {
                    logger.warn("pointer tracking failure");
                }
                pointerId = -1;
                resetNub();
                break;
            // An extra finger is adopted only when nothing is tracked yet, so later fingers are
            // ignored.
            case MotionEvent.ACTION_POINTER_DOWN:
                handled = true;
                if (pointerId < 0) {
                    pointerId = event.getPointerId(pointerIndex);
                    moveNub(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handled = true;
                // hand tracking over to the other pointer when the tracked one goes up
                if (pointerId == event.getPointerId(pointerIndex)) {
                    // Only indices 0 and 1 are considered. If the tracked pointer at index 0
                    // lifts, the pointer at index 1 takes over.
                    pointerIndex = pointerIndex == 0 ? 1 : 0;
                    pointerId = event.getPointerId(pointerIndex);
                    x = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);
                    moveNub(x, y);
                }
                break;
            // Cancel resets like a lift and also leaves handled false.
            case MotionEvent.ACTION_CANCEL:
                pointerId = -1;
                resetNub();
                break;
        }
        return handled;
    }

    @Override
    protected boolean isInside(float x, float y) {
        return distanceFromCenter(x, y) <= touchRadius;
    }

    @Override
    protected void onDestroy() {

    }

}
