/*
 * Tracks finger movement on a view and turns it into an acceleration-scaled cursor step. onTouch
 * resets the tracking state on a down event and hands each move event to trackMovement, which
 * records per-axis direction, speed and acceleration. Callers then read that state through
 * applyAcceleration. Events are never consumed, so other listeners on the same view still receive
 * them.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CursorAccelerator implements View.OnTouchListener {
    // Private Constants
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private enum Direction {
        FORWARD,
        BACKWARD,
        NOTMOVE,
    }

    // Local Variables
    private PointF lastPoint = new PointF();
    private long lastEventTime = 0;
    private float accelerationX = 0f;
    private float accelerationY = 0f;
    private float lastSpeedX = 0f;
    private float lastSpeedY = 0f;
    private Direction mDirectionX = Direction.NOTMOVE;
    private Direction mDirectionY = Direction.NOTMOVE;
    private boolean directionChangedX = false;
    private boolean directionChangedY = false;
    /**
     * Pixel distance a move must exceed on an axis to count as FORWARD or BACKWARD; any smaller
     * delta counts as NOTMOVE.
     */
    private float threshold = 0.1f;

    public CursorAccelerator(Context context) {
        logger.trace("CursorAccelerator::constructor");
    }

    /**
     * Negative acceleration (slowing down) is clamped to 0, so slowing gives no boost instead of
     * shrinking the step.
     */
    private float getAccelerationX() {
        return accelerationX > 0 ? accelerationX : 0f;
    }

    private float getAccelerationY() {
        return accelerationY > 0 ? accelerationY : 0f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                lastEventTime = event.getEventTime();
                // Clearing the speeds keeps the first move's acceleration from being measured
                // against the previous gesture.
                lastSpeedX = lastSpeedY = accelerationX = accelerationY = 0f;
                mDirectionX = mDirectionY = Direction.NOTMOVE;
                break;
            case MotionEvent.ACTION_MOVE:
                trackMovement(event.getEventTime(), event.getX(), event.getY());
                break;
        }

        return false;
    }

    /**
     * Example with no direction change: max 2, factor 0.5, base 3 and clamped acceleration 4 give
     * 2 * (1 + 4 * 0.5) * 3 = 18. The first move after a stop also counts as a change, because
     * NOTMOVE to FORWARD differs.
     */
    public float applyAcceleration(float max, float factor, float base, boolean isX) {
        // Right after a direction change, move by a single unit instead of accelerating
        if ((isX ? directionChangedX : directionChangedY) && ((base > 0.01) || (base < -0.01))) {
            return (base > 0) ? 1 : -1;
        } else {
            final float speed = isX ? getAccelerationX() : getAccelerationY();
            return max * (1 + speed * factor) * base;
        }
    }

    private void trackMovement(long timeFragment, float x, float y) {
        Direction direction;
        float deltaX = x - lastPoint.x;
        if (deltaX > threshold) {
            direction = Direction.FORWARD;
        } else if (deltaX < -threshold) {
            direction = Direction.BACKWARD;
        } else {
            direction = Direction.NOTMOVE;
        }

        directionChangedX = (direction != mDirectionX);
        mDirectionX = direction;
        deltaX = Math.abs(deltaX);


        float deltaY = y - lastPoint.y;
        if (deltaY > threshold) {
            direction = Direction.FORWARD;
        } else if (deltaY < -threshold) {
            direction = Direction.BACKWARD;
        } else {
            direction = Direction.NOTMOVE;
        }

        directionChangedY = (direction != mDirectionY);
        mDirectionY = direction;
        deltaY = Math.abs(deltaY);


        // A zero time gap is treated as 1 ms so the division can't be by zero. Example: a 5 px
        // move over 10 ms gives 500 px/s, and after a previous 300 px/s the acceleration is (500 -
        // 300) / 1000 = 0.2.
        long elapsed = (timeFragment - lastEventTime == 0) ? 1 : (timeFragment - lastEventTime);
        float seconds = (float) elapsed / 1000f;
        float speedX = deltaX / seconds;
        float speedY = deltaY / seconds;
        this.accelerationX = (speedX - lastSpeedX) / 1000f;
        this.accelerationY = (speedY - lastSpeedY) / 1000f;

        lastSpeedX = speedX;
        lastSpeedY = speedY;
        lastEventTime = timeFragment;
        lastPoint.set(x, y);
    }
}
