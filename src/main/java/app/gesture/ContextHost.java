/*
 * Turns a view's raw MotionEvent stream into gesture callbacks through a small state machine
 * driven by handleTouchEvent. One-finger events move the state through down, move and up. A second
 * down that arrives before the confirm timer fires becomes a double tap and goes to the double-tap
 * handlers. Two delayed Runnables on a main-looper Handler produce the long press and the
 * single-tap confirmation, and each transition out of their state removes them. Once an event
 * carries more than one pointer, the press is ended, both timers are cancelled and every event up
 * to the last finger's up goes to the TouchGestureDetector.
 */
package app.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Touch listener that turns one-finger input into tap, long-press, drag and double-tap callbacks,
 * and hands input with two or more fingers to a {@link TouchGestureDetector} (zoom, scroll, pan,
 * two-finger tap). A drag that a second finger interrupts is ended with its move-to-up callback.
 */
public class ContextHost implements View.OnTouchListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-Gesture");

    /**
     * One-finger gestures. Every callback returns true when it handled the event.
     */
    public interface SingleTapListener {
        boolean onSingleTapDown(MotionEvent e);
        boolean onSingleTapMoveStart(MotionEvent e);
        /** moveCount counts the moves of this drag, touchCount is the pointer count. */
        boolean onSingleTapMoving(MotionEvent e, int moveCount, int touchCount);
        /** dx and dy are the movement since the previous event, current minus previous. */
        boolean onSingleTapMove(MotionEvent e, int dx, int dy);
        boolean onSingleTapMoveToUp(MotionEvent e);
        boolean onSingleTapConfirmed(MotionEvent e);
        boolean onLongPress(MotionEvent e);
    }

    /**
     * Second touch of a double tap: down, drag and up.
     */
    public interface DoubleTapHandler {
        boolean onDoubleTapDown(MotionEvent e);
        boolean onDoubleTapMoveStart(MotionEvent e);
        boolean onDoubleTapMoving(MotionEvent e, int moveCount, int touchCount);
        boolean onDoubleTapMove(MotionEvent e, int dx, int dy);
        boolean onDoubleTapMoveToUp(MotionEvent e);
        boolean onDoubleTapDownToUp(MotionEvent e);
    }

    /**
     * Raw touch stream: onDown/onSingleTapDown on each first finger down, onMove while dragging,
     * onSingleTapUp on the up of a touch that did not move, onShowPress when a press ends any other
     * way (up after a drag or a long press, a second finger, a cancel).
     */
    public interface ContextListener {
        boolean onDown(MotionEvent e);
        boolean onSingleTapDown(MotionEvent e);
        boolean onShowPress(MotionEvent e);
        boolean onSingleTapUp(MotionEvent e);
        boolean onSingleTapConfirmed(MotionEvent e);
        boolean onLongPress(MotionEvent e);
        boolean onMove(MotionEvent e, int dx, int dy);
    }

    /**
     * Two-finger tap.
     */
    public interface ContextTapListener {
        boolean onTap(MotionEvent e);
    }

    /**
     * No-op base that returns false from every callback, so a subclass overrides only the
     * callbacks it needs.
     */
    public static class GestureListener implements SingleTapListener {
        public boolean onSingleTapDown(MotionEvent e) { return false; }
        public boolean onSingleTapMoveStart(MotionEvent e) { return false; }
        public boolean onSingleTapMoving(MotionEvent e, int moveCount, int touchCount) { return false; }
        public boolean onSingleTapMove(MotionEvent e, int dx, int dy) { return false; }
        public boolean onSingleTapMoveToUp(MotionEvent e) { return false; }
        public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
        public boolean onLongPress(MotionEvent e) { return false; }
    }

    /**
     * Adds nothing to GestureListener and is accepted wherever one is.
     */
    public static class TapAdapter extends GestureListener {
    }

    public static class TapGestureListener extends GestureListener {
    }

    /**
     * No-op base for DoubleTapHandler; every callback returns false.
     */
    public static class DoubleTapListener implements DoubleTapHandler {
        public boolean onDoubleTapDown(MotionEvent e) { return false; }
        public boolean onDoubleTapMoveStart(MotionEvent e) { return false; }
        public boolean onDoubleTapMoving(MotionEvent e, int moveCount, int touchCount) { return false; }
        public boolean onDoubleTapMove(MotionEvent e, int dx, int dy) { return false; }
        public boolean onDoubleTapMoveToUp(MotionEvent e) { return false; }
        public boolean onDoubleTapDownToUp(MotionEvent e) { return false; }
    }

    public static class DoubleTapAdapter extends DoubleTapListener {
    }

    /**
     * No-op base for ContextListener; every callback returns false.
     */
    public static class ContextTouchAdapter implements ContextListener {
        public boolean onDown(MotionEvent e) { return false; }
        public boolean onSingleTapDown(MotionEvent e) { return false; }
        public boolean onShowPress(MotionEvent e) { return false; }
        public boolean onSingleTapUp(MotionEvent e) { return false; }
        public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
        public boolean onLongPress(MotionEvent e) { return false; }
        public boolean onMove(MotionEvent e, int dx, int dy) { return false; }
    }

    public static class ContextTapAdapter implements ContextTapListener {
        public boolean onTap(MotionEvent e) { return false; }
    }

    /**
     * FIRST_UP means a tap ended and confirmTask is pending. SECOND_DOWN and SECOND_MOVE are the
     * second touch of a double tap. LONG_PRESSED is entered only by longPressTask. MULTI lasts
     * from the first multi-pointer event until the last finger's up, which onUp turns into IDLE.
     */
    private enum State { IDLE, FIRST_DOWN, FIRST_MOVE, LONG_PRESSED, FIRST_UP, SECOND_DOWN, SECOND_MOVE, MULTI }

    private final TouchGestureDetector detector;
    /**
     * Bound to the main looper, so both timers run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Compared with the squared distance from the down point, so no square root is needed: a slop
     * of 8 px gives 64, and a move of (6, 6) gives 72, which is beyond slop.
     */
    private final int touchSlopSquared;
    private final int doubleTapTimeout;
    private final int longPressTimeout;

    private boolean enabled = true;
    /**
     * pinchEnabled and scrollEnabled only decide whether the stored listener or null is handed to
     * the detector.
     */
    private boolean pinchEnabled = true;
    private boolean scrollEnabled = true;
    /**
     * Checked only when a down posts the long-press timer.
     */
    private boolean longPressEnabled = true;
    private boolean hoverEnabled = false;

    /**
     * singleTaps puts secondaryTap first instead of this one when the touch started with a stylus
     * and a secondary listener is set.
     */
    private SingleTapListener primaryTap;
    private SingleTapListener secondaryTap;
    /**
     * Holds no null and no duplicate; these listeners are called after the primary or secondary
     * one, in the order they were added.
     */
    private final List<SingleTapListener> addedTaps = new ArrayList<SingleTapListener>();
    private DoubleTapHandler primaryDoubleTap;
    private DoubleTapHandler secondaryDoubleTap;
    private final List<DoubleTapHandler> addedDoubleTaps = new ArrayList<DoubleTapHandler>();
    private final List<ContextListener> touchListeners = new ArrayList<ContextListener>();
    private final List<ContextTapListener> tapListeners = new ArrayList<ContextTapListener>();
    /**
     * One slot shared by setModeListener and setTapListener; the detector's tap callback calls it
     * before tapListeners.
     */
    private TouchGestureDetector.TapListener modeListener;
    private TouchGestureDetector.ZoomListener zoomListener;
    private TouchGestureDetector.ScrollListener scrollListener;

    private State state = State.IDLE;
    private boolean stylus = false;
    /**
     * downX and downY are the current touch's down point, used for the slop test. lastX and lastY
     * are the point of the last reported move, used for dx and dy.
     */
    private float downX, downY;
    private float lastX, lastY;
    private int moveCount;
    /**
     * Copy of a tap's up, kept for confirmTask and recycled when replaced.
     */
    private MotionEvent firstUp;

    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            // Moving beyond slop, an up, a second finger or a cancel removes this task, and this
            // guard also stops a run that comes after such a transition.
            if (state != State.FIRST_DOWN || firstDown == null)
                return;
            // LONG_PRESSED makes the following up end the press with onShowPress instead of a tap.
            state = State.LONG_PRESSED;
            for (SingleTapListener l : singleTaps())
                l.onLongPress(firstDown);
            for (ContextListener l : touchListeners)
                l.onLongPress(firstDown);
        }
    };

    private final Runnable confirmTask = new Runnable() {
        @Override
        public void run() {
            // A second down in FIRST_UP removes this task and turns the touch into a double tap,
            // so a run here means no second tap came within doubleTapTimeout.
            if (state != State.FIRST_UP || firstUp == null)
                return;
            // The state goes to IDLE before the callbacks, so a listener that feeds a new down
            // starts a fresh press.
            state = State.IDLE;
            for (SingleTapListener l : singleTaps())
                l.onSingleTapConfirmed(firstUp);
            for (ContextListener l : touchListeners)
                l.onSingleTapConfirmed(firstUp);
        }
    };

    /**
     * Own copy of the first down for the long-press callback, since the framework recycles
     * dispatched events; the previous copy is recycled before it is replaced.
     */
    private MotionEvent firstDown;

    public ContextHost(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        // The slop is scaled to the display density, and it is squared once here.
        int slop = config.getScaledTouchSlop();
        touchSlopSquared = slop * slop;
        doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        detector = new TouchGestureDetector(context);
        // The detector's tap callback is wired once, and it reads modeListener and tapListeners at
        // the moment it fires, so they can change later without touching the detector.
        detector.setTapListener(new TouchGestureDetector.TapListener() {
            @Override
            public void onTap(MotionEvent event) {
                if (modeListener != null)
                    modeListener.onTap(event);
                for (ContextTapListener l : tapListeners)
                    l.onTap(event);
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling cancels both timers and returns to IDLE without calling endPress, so a press
        // in progress gets no end callbacks.
        if (!enabled)
            reset();
    }

    /**
     * Two-finger zoom reaches the zoom listener only while enabled. Setting a zoom listener turns
     * it on again.
     */
    public void setPinchEnabled(boolean enabled) {
        pinchEnabled = enabled;
        // While disabled the detector receives null, but zoomListener is kept, so enabling pinch
        // again restores it.
        detector.setZoomListener(pinchEnabled ? zoomListener : null);
    }

    /**
     * Two-finger scroll reaches the scroll listener only while enabled. Setting a scroll listener
     * turns it on again.
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        detector.setScrollListener(scrollEnabled ? scrollListener : null);
    }

    public void setLongPressEnabled(boolean enabled) {
        // Affects only later downs; a long press already posted still runs.
        longPressEnabled = enabled;
    }

    /**
     * With hover on, hover moves are reported as one-finger moves (touchCount 0).
     */
    public void setHoverEnabled(boolean enabled) {
        hoverEnabled = enabled;
    }

    /** Two-finger tap listener. */
    public void setModeListener(TouchGestureDetector.TapListener listener) {
        modeListener = listener;
    }

    /** Two-finger tap listener, the same slot as setModeListener. */
    public void setTapListener(TouchGestureDetector.TapListener listener) {
        modeListener = listener;
    }

    public void setGestureListener(GestureListener listener) {
        // Same slot as setSingleTapListener.
        primaryTap = listener;
    }

    /** Used instead of the primary listener for touches made with a stylus. */
    public void setSecondaryGestureListener(GestureListener listener) {
        secondaryTap = listener;
    }

    public void setSingleTapListener(SingleTapListener listener) {
        primaryTap = listener;
    }

    public void addSingleTapListener(SingleTapListener listener) {
        // A null or an already added listener is ignored.
        if (listener != null && !addedTaps.contains(listener))
            addedTaps.add(listener);
    }

    public void addListener(GestureListener listener) {
        addSingleTapListener(listener);
    }

    public void addListener(DoubleTapListener listener) {
        addDoubleTapListener(listener);
    }

    public void setDoubleTapListener(DoubleTapHandler listener) {
        primaryDoubleTap = listener;
    }

    /** Used instead of the primary double-tap listener for touches made with a stylus. */
    public void setSecondaryDoubleTapListener(DoubleTapHandler listener) {
        secondaryDoubleTap = listener;
    }

    public void addDoubleTapListener(DoubleTapHandler listener) {
        if (listener != null && !addedDoubleTaps.contains(listener))
            addedDoubleTaps.add(listener);
    }

    public void setZoomListener(TouchGestureDetector.ZoomListener listener) {
        zoomListener = listener;
        // A null listener also turns pinch off.
        setPinchEnabled(listener != null);
    }

    public void addScaleListener(TouchGestureDetector.ZoomListener listener) {
        setZoomListener(listener);
    }

    public void setScrollListener(TouchGestureDetector.ScrollListener listener) {
        scrollListener = listener;
        setScrollEnabled(listener != null);
    }

    public void addFlingListener(TouchGestureDetector.ScrollListener listener) {
        setScrollListener(listener);
    }

    public void setPanListener(TouchGestureDetector.PanListener listener) {
        detector.setPanListener(listener);
    }

    public void addPanListener(TouchGestureDetector.PanListener listener) {
        setPanListener(listener);
    }

    public void addTouchListener(ContextListener listener) {
        if (listener != null && !touchListeners.contains(listener))
            touchListeners.add(listener);
    }

    public void addTapListener(ContextTapListener listener) {
        if (listener != null && !tapListeners.contains(listener))
            tapListeners.add(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouchEvent(event);
    }

    /**
     * Returns false only when disabled, or for a hover move while hover is off. Every other event
     * counts as consumed, including the actions it ignores.
     */
    public boolean handleTouchEvent(MotionEvent e) {
        if (!enabled)
            return false;

        final int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            if (!hoverEnabled)
                return false;
            // No state changes here. The stylus flag from the last down still picks the primary or
            // secondary listener.
            for (SingleTapListener l : singleTaps())
                l.onSingleTapMoving(e, 0, 0);
            return true;
        }

        // A second finger's down, every move with two or more fingers and each pointer up while
        // another finger stays all go to the detector. Only the last finger's ACTION_UP, with a
        // pointer count of 1, falls through to onUp, and one-finger moves left over after MULTI
        // are dropped by onMove.
        if (e.getPointerCount() > 1 || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (state != State.MULTI)
                enterMulti(e);
            detector.onTouchEvent(e);
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onDown(e);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(e);
                break;
            case MotionEvent.ACTION_UP:
                onUp(e);
                break;
            case MotionEvent.ACTION_CANCEL:
                // endPress runs before reset so it still sees which press was in progress.
                endPress(e);
                reset();
                break;
            default:
                break;
        }
        return true;
    }

    private void onDown(MotionEvent e) {
        // Removes any long press left pending, before a new one may be posted below.
        handler.removeCallbacks(longPressTask);
        downX = lastX = e.getX();
        downY = lastY = e.getY();
        moveCount = 0;
        // ContextListeners get both callbacks on every down, the second down of a double tap
        // included.
        for (ContextListener l : touchListeners) {
            l.onDown(e);
            l.onSingleTapDown(e);
        }

        // The second down keeps the first touch's stylus flag and firstDown, and no long press is
        // posted for it.
        if (state == State.FIRST_UP) {
            handler.removeCallbacks(confirmTask);
            state = State.SECOND_DOWN;
            for (DoubleTapHandler l : doubleTaps())
                l.onDoubleTapDown(e);
            return;
        }

        // Decided from pointer 0 at the first down; it also holds for the double tap's second
        // touch and for hover moves.
        stylus = e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
        state = State.FIRST_DOWN;
        if (firstDown != null)
            firstDown.recycle();
        firstDown = MotionEvent.obtain(e);
        for (SingleTapListener l : singleTaps())
            l.onSingleTapDown(e);
        if (longPressEnabled)
            handler.postDelayed(longPressTask, longPressTimeout);
    }

    private void onMove(MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();
        // The casts truncate toward zero, and lastX takes the full float value, so fractions are
        // not carried over: going from 10.0 to 12.7 gives dx 2, and lastX becomes 12.7. While a
        // touch stays within slop the method returns before lastX is updated, so the first
        // reported dx and dy cover all the movement since the down.
        final int dx = (int) (x - lastX);
        final int dy = (int) (y - lastY);
        final float sx = x - downX;
        final float sy = y - downY;
        // Measured from the down point, not from the previous event.
        final boolean beyondSlop = sx * sx + sy * sy > touchSlopSquared;

        switch (state) {
            case FIRST_DOWN:
                if (!beyondSlop)
                    return;
                handler.removeCallbacks(longPressTask);
                state = State.FIRST_MOVE;
                for (SingleTapListener l : singleTaps())
                    l.onSingleTapMoveStart(e);
                // fall through: this event is also the first move
            case FIRST_MOVE:
                // Starts at 1 on the event that crossed the slop.
                moveCount++;
                for (SingleTapListener l : singleTaps()) {
                    // The pointer count is always 1 here, because events with more pointers never
                    // reach onMove.
                    l.onSingleTapMoving(e, moveCount, e.getPointerCount());
                    l.onSingleTapMove(e, dx, dy);
                }
                break;
            case SECOND_DOWN:
                if (!beyondSlop)
                    return;
                state = State.SECOND_MOVE;
                for (DoubleTapHandler l : doubleTaps())
                    l.onDoubleTapMoveStart(e);
                // fall through
            case SECOND_MOVE:
                moveCount++;
                for (DoubleTapHandler l : doubleTaps()) {
                    l.onDoubleTapMoving(e, moveCount, e.getPointerCount());
                    l.onDoubleTapMove(e, dx, dy);
                }
                break;
            // IDLE, FIRST_UP, LONG_PRESSED and MULTI ignore moves and tell no ContextListener.
            default:
                return;
        }
        for (ContextListener l : touchListeners)
            l.onMove(e, dx, dy);
        lastX = x;
        lastY = y;
    }

    private void onUp(MotionEvent e) {
        handler.removeCallbacks(longPressTask);
        // onSingleTapUp goes out for a touch that never left slop. onShowPress goes out for a
        // drag, a long press or a pending tap. IDLE and MULTI get neither.
        for (ContextListener l : touchListeners) {
            if (state == State.FIRST_DOWN || state == State.SECOND_DOWN)
                l.onSingleTapUp(e);
            else if (state != State.MULTI && state != State.IDLE)
                l.onShowPress(e);
        }

        switch (state) {
            case FIRST_DOWN:
                // a tap: confirmed when no second tap follows in time
                state = State.FIRST_UP;
                if (firstUp != null)
                    firstUp.recycle();
                firstUp = MotionEvent.obtain(e);
                // The up is copied because confirmTask reads it later, after the framework has
                // recycled the event.
                handler.postDelayed(confirmTask, doubleTapTimeout);
                return;
            case FIRST_MOVE:
                for (SingleTapListener l : singleTaps())
                    l.onSingleTapMoveToUp(e);
                break;
            case SECOND_DOWN:
                // A second touch that stayed within slop completes a plain double tap.
                for (DoubleTapHandler l : doubleTaps())
                    l.onDoubleTapDownToUp(e);
                break;
            case SECOND_MOVE:
                for (DoubleTapHandler l : doubleTaps())
                    l.onDoubleTapMoveToUp(e);
                break;
            case MULTI:
                // the last finger of a multi-finger gesture: lets a pending two-finger tap run
                detector.onTouchEvent(e);
                break;
            default:
                break;
        }
        // Every path except a first tap ends here in IDLE.
        state = State.IDLE;
    }

    private void enterMulti(MotionEvent e) {
        // endPress runs while the old state is still set, so it can pick the right end callback.
        endPress(e);
        handler.removeCallbacks(longPressTask);
        handler.removeCallbacks(confirmTask);
        state = State.MULTI;
    }

    /**
     * Ends a press in progress, so a button pressed at its start is released.
     */
    private void endPress(MotionEvent e) {
        // In these states no press is held. LONG_PRESSED and both DOWN states get onShowPress
        // only.
        if (state == State.IDLE || state == State.FIRST_UP || state == State.MULTI)
            return;
        for (ContextListener l : touchListeners)
            l.onShowPress(e);
        if (state == State.FIRST_MOVE) {
            for (SingleTapListener l : singleTaps())
                l.onSingleTapMoveToUp(e);
        } else if (state == State.SECOND_MOVE) {
            for (DoubleTapHandler l : doubleTaps())
                l.onDoubleTapMoveToUp(e);
        }
    }

    private void reset() {
        handler.removeCallbacks(longPressTask);
        handler.removeCallbacks(confirmTask);
        state = State.IDLE;
    }

    private Set<SingleTapListener> singleTaps() {
        // A new set is built for each dispatch. A listener that is both primary and added is
        // called once, and adding a listener during dispatch does not change the set being
        // iterated.
        Set<SingleTapListener> result = new LinkedHashSet<SingleTapListener>();
        SingleTapListener first = stylus && secondaryTap != null ? secondaryTap : primaryTap;
        if (first != null)
            result.add(first);
        result.addAll(addedTaps);
        return result;
    }

    private Set<DoubleTapHandler> doubleTaps() {
        Set<DoubleTapHandler> result = new LinkedHashSet<DoubleTapHandler>();
        DoubleTapHandler first = stylus && secondaryDoubleTap != null ? secondaryDoubleTap : primaryDoubleTap;
        if (first != null)
            result.add(first);
        result.addAll(addedDoubleTaps);
        return result;
    }
}
