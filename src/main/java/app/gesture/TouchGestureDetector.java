/*
 * Turns a stream of Android multi-touch MotionEvents into two-finger zoom, scroll and tap
 * callbacks and three-finger pan and tap callbacks, driven by one gestureState field that persists
 * between calls. When a second or third pointer goes down, a copy of that event is kept as a
 * reference point. Once any pointer moves farther than the touch slop from it, the state commits
 * to a gesture, and for two fingers detectDirection decides between zoom and scroll. Pointers
 * lifting before moving produce taps, and a two-finger tap is held in pendingTap until the last
 * finger lifts. Every event of a gesture must reach onTouchEvent in order, because deltas and
 * state come from the previous call.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unused","RedundantSuppression"})
public class TouchGestureDetector {

    private static final Logger logger = LoggerFactory.getLogger("ST-Gesture");
    // Gets two-finger taps; when it is null, a two-finger lift creates no pending tap at all.
    TapListener tapListener;
    // Phase of the current gesture, carried across onTouchEvent calls; only the ACTION_POINTER_UP
    // handling and the four-pointer branch put it back to DEFAULT.
    private GestureState gestureState = GestureState.DEFAULT;
    private ZoomListener zoomListener;
    private ScrollListener scrollListener;
    private PanListener panListener;
    // Density-scaled slop in pixels; its square is kept so squared displacements can be compared
    // without a square root.
    private final int touchSlop;
    private final int touchSlopSquared;
    // Copy of the event where the second finger went down, used as the fixed origin for the slop
    // and direction checks; it is recycled before being replaced because obtain takes events from
    // a pool.
    private MotionEvent twoPointerDownEvent;
    private MotionEvent threePointerDownEvent;
    // Result of the most recent detectDirection call, passed along with every onScroll.
    private Direction lastDirection;
    // Pointer spacing when the zoom started; onZoom receives the current spacing divided by it, so
    // 200 px growing to 300 px reports 1.5.
    private float baseZoomDistance = 100;
    // Positions of pointers 0 and 1 from the previous event; scroll and pan deltas are previous
    // minus current.
    private float lastX2;
    private float lastY2;
    private float lastX;
    private float lastY;
    // Two-finger tap waiting for the last finger to lift; it is cleared when a pointer crosses the
    // slop, and run and cleared on the final ACTION_UP.
    Runnable pendingTap;
    private PanListener fallbackPanListener;
    private TapListener threeFingerListener;

    public TouchGestureDetector(Context context){
        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
    }

    public void setTapListener(TapListener tapListener){
        this.tapListener = tapListener;
    }

    public void setZoomListener(ZoomListener zoomListener){
        this.zoomListener = zoomListener;
    }

    public void setScrollListener(ScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    // Returns true for events carrying two or three pointers and false otherwise. The pointer
    // count still includes a pointer that is lifting, so ACTION_POINTER_UP with two pointers means
    // going from two fingers to one.
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int pointerCount = event.getPointerCount();
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        switch ( pointerCount ) {
            case 2: {
                // two finger
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN: // <= not the first finger down
                        gestureState = GestureState.TWO_POINTERS_DOWN;
                        lastX = x1;
                        lastY = y1;
                        lastX2 = x2;
                        lastY2 = y2;
                        if ( twoPointerDownEvent != null ) twoPointerDownEvent.recycle();
                        twoPointerDownEvent = MotionEvent.obtain(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting without having crossed the slop counts as a tap; after a
                        // committed gesture, the zoom or scroll is ended instead.
                        if ( gestureState == GestureState.TWO_POINTERS_DOWN ) {
                            if (tapListener != null) {
                                MotionEvent event2 = MotionEvent.obtain(event);
                                // pending tap, cleared once the pointers start moving
                                pendingTap = new TapTask(this, event2);
                            }
                        } else {
                            endTwoFingerMove(event);
                        }
                        gestureState = GestureState.DEFAULT;

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Previous positions are captured here, before the end of this branch
                        // overwrites them with the current ones.
                        float ax1 = lastX;
                        float ax2 = lastX2;
                        float ay1 = lastY;
                        float ay2 = lastY2;

                        if ( twoPointerDownEvent != null ) {
                            // Squared distance each pointer has travelled since the second finger
                            // went down.
                            float dx1 = event.getX(0) - twoPointerDownEvent.getX(0);
                            float dy1 = event.getY(0) - twoPointerDownEvent.getY(0);
                            float dx2 = event.getX(1) - twoPointerDownEvent.getX(1);
                            float dy2 = event.getY(1) - twoPointerDownEvent.getY(1);
                            float distance1 = dx1 * dx1 + dy1 * dy1;
                            float distance2 = dx2 * dx2 + dy2 * dy2;
                            if ( gestureState == GestureState.TWO_POINTERS_DOWN) {
                                // Either pointer passing the slop commits to a move and cancels
                                // any pending tap.
                                if ( distance1 > touchSlopSquared || distance2 > touchSlopSquared ) {
                                    gestureState = GestureState.TWO_POINTERS_MOVE;
                                    pendingTap = null;
                                }
                            }

                            float dx = x2 - x1;
                            float dy = y2 - y1;
                            // Current spacing between the two pointers, used both as the zoom base
                            // and as the numerator of the zoom ratio.
                            double distance = Math.sqrt(dx * dx + dy * dy);
                            if ( gestureState == GestureState.TWO_POINTERS_MOVE) {
                                // Direction is detected again on every event while in
                                // TWO_POINTERS_MOVE; UNKNOWN, or ZOOM with no zoomListener, leaves
                                // the state there so the next event tries again.
                                lastDirection = detectDirection(twoPointerDownEvent, event);
                                switch (lastDirection) {
                                    case ZOOM:
                                        if ( zoomListener != null ) {
                                            gestureState = GestureState.TWO_POINTERS_ZOOM_MOVE;
                                            zoomListener.onZoomStart(event);
                                            // Taken from this same event, so the onZoom call just
                                            // below first reports a scale of 1.0.
                                            baseZoomDistance = (float) distance;
                                        }
                                        break;

                                    case UNKNOWN:
                                        break;

                                    default:
                                        // Scroll state is entered even with no scrollListener,
                                        // which lets endTwoFingerMove report the end to
                                        // fallbackPanListener instead.
                                        gestureState = GestureState.TWO_POINTERS_SCROLL_MOVE;
                                        if ( scrollListener != null ) {
                                            scrollListener.onScrollStart(event);
                                        }
                                }
                            }
                            if ( gestureState == GestureState.TWO_POINTERS_ZOOM_MOVE) {
                                if ( zoomListener != null ) {
                                    zoomListener.onZoom(event, (float)distance/(float) baseZoomDistance);
                                }
                            } else if ( gestureState == GestureState.TWO_POINTERS_SCROLL_MOVE) {
                                if ( scrollListener != null ) {
                                    // Deltas come from pointer 0 only and are previous minus
                                    // current, so a finger moving 10 px right gives dx -10.
                                    scrollListener.onScroll(event, ax1 - x1, ay1 - y1, lastDirection);
                                }
                            }
                        }
                }
                lastX = x1;
                lastY = y1;
                lastX2 = x2;
                lastY2 = y2;
                break;
            }
            case 3: {
                switch (event.getActionMasked()) {
                    // Only a two-finger touch that has not started moving is promoted; during a
                    // two-finger zoom or scroll, the third finger matches none of the checks below
                    // and the two-finger gesture carries on.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if ( threePointerDownEvent != null ) threePointerDownEvent.recycle();
                        threePointerDownEvent = MotionEvent.obtain(event);
                        if ( gestureState == GestureState.TWO_POINTERS_DOWN) {
                            gestureState = GestureState.THREE_POINTERS_DOWN;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // A move can arrive with no stored three-pointer origin, so one is taken
                        // from this event, which makes its displacements zero.
                        if ( threePointerDownEvent == null ) {
                            threePointerDownEvent = MotionEvent.obtain(event);
                        }

                        float ax1 = lastX;
                        float ay1 = lastY;

                        float dx1 = event.getX(0) - threePointerDownEvent.getX(0);
                        float dy1 = event.getY(0) - threePointerDownEvent.getY(0);
                        float dx2 = event.getX(1) - threePointerDownEvent.getX(1);
                        float dy2 = event.getY(1) - threePointerDownEvent.getY(1);
                        float dx3 = event.getX(2) - threePointerDownEvent.getX(2);
                        float dy3 = event.getY(2) - threePointerDownEvent.getY(2);
                        float distance1 = dx1 * dx1 + dy1 * dy1;
                        float distance2 = dx2 * dx2 + dy2 * dy2;
                        float distance3 = dx3 * dx3 + dy3 * dy3;
                        if ( gestureState == GestureState.THREE_POINTERS_DOWN) {
                            if ( distance1 > touchSlopSquared || distance2 > touchSlopSquared || distance3 > touchSlopSquared ) {
                                gestureState = GestureState.THREE_POINTERS_MOVE;
                            }
                        }

                        if ( gestureState == GestureState.THREE_POINTERS_MOVE) {
                            if ( panListener != null ) {
                                // Uses the same previous-minus-current convention as scrolling,
                                // based on pointer 0.
                                panListener.onPan(event, ax1 - x1, ay1 - y1);
                            }
                        }

                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // A finger lifting before any slop crossing is a three-finger tap; after
                        // panning, it ends the pan instead.
                        if ( gestureState == GestureState.THREE_POINTERS_DOWN ) {
                            if (threeFingerListener != null) {
                                threeFingerListener.onTap(event);
                            }
                        } else if ( gestureState == GestureState.THREE_POINTERS_MOVE && panListener != null ) {
                            panListener.onPanEnd(event);
                        }
                        // State is reset only from three-finger phases, so an ongoing two-finger
                        // gesture is left untouched.
                        if ( gestureState == GestureState.THREE_POINTERS_DOWN
                                || gestureState == GestureState.THREE_POINTERS_MOVE ) {
                            gestureState = GestureState.DEFAULT;
                        }
                        break;
                }
                lastX = x1;
                lastY = y1;
                break;
            }
            case 4: {
                // Four pointers end any two-finger zoom or scroll and reset the state, and the
                // event is reported as not handled.
                endTwoFingerMove(event);
                gestureState = GestureState.DEFAULT;
                result = false;
                break;
            }
            default: {
                // The last finger lifting completes a pending two-finger tap.
                if ( event.getActionMasked() == MotionEvent.ACTION_UP && pendingTap != null ) {
                    Runnable tap = pendingTap;
                    // Cleared before running, so the tap fires at most once.
                    pendingTap = null;
                    tap.run();
                }
                result = false;
            }
        }


        return result;
    }

    public enum Direction { UNKNOWN, UP, RIGHT, DOWN, LEFT, ZOOM }

    // DOWN phases are still waiting on the slop; MOVE phases have committed to a gesture.
    enum GestureState {
        DEFAULT,
        TWO_POINTERS_DOWN,
        TWO_POINTERS_MOVE,
        TWO_POINTERS_ZOOM_MOVE,
        TWO_POINTERS_SCROLL_MOVE,
        THREE_POINTERS_DOWN,
        THREE_POINTERS_MOVE
    }

    // Ends a two-finger zoom or scroll in progress; other states have nothing to end.
    private void endTwoFingerMove(MotionEvent event) {
        if ( gestureState == GestureState.TWO_POINTERS_ZOOM_MOVE ) {
            if ( zoomListener != null ) {
                zoomListener.onZoomEnd(event);
            }
        } else if ( gestureState == GestureState.TWO_POINTERS_SCROLL_MOVE ) {
            if ( scrollListener != null ) {
                scrollListener.onScrollEnd(event);
            } else if ( fallbackPanListener != null ) {
                fallbackPanListener.onPanEnd(event);
            }
        }
    }

    // Compares the pointer pair in the reference event with the current one. ZOOM needs the
    // spacing to change by more than the slop while the two movement vectors point apart or
    // sideways (dot product at most 0). Otherwise, a non-negative dot product gives a direction
    // from pointer 1's dominant axis. UNKNOWN results when either pointer has not moved, or when
    // the vectors oppose without enough spacing change. Example: both pointers move by (0, 20), so
    // the dot product is 800, the vertical axis dominates and y grew, giving UP; because screen y
    // grows downward, dragging down reports UP.
    private Direction detectDirection(MotionEvent event1, MotionEvent event2) {
        float x11 = event1.getX(0);
        float y11 = event1.getY(0);
        float x21 = event1.getX(1);
        float y21 = event1.getY(1);
        float length1 = (float) Math.sqrt((x21 - x11) * (x21 - x11) + (y21 - y11) * (y21 - y11));

        float x12 = event2.getX(0);
        float y12 = event2.getY(0);
        float x22 = event2.getX(1);
        float y22 = event2.getY(1);
        float length2 = (float) Math.sqrt((x22 - x12) * (x22 - x12) + (y22 - y12) * (y22 - y12));

        float dx1 = x12 - x11;
        float dy1 = y12 - y11;
        float dx2 = x22 - x21;
        float dy2 = y22 - y21;

        Direction direction = Direction.UNKNOWN;

        if ( hasMovement(dx1, dy1) && hasMovement(dx2,dy2)) {
            if (Math.abs(length2 - length1) > touchSlop && dx1 * dx2 + dy1 * dy2 <= 0) {
                direction = Direction.ZOOM;
            } else if (dx1 * dx2 + dy1 * dy2 >= 0) {
                if (Math.abs(dy2) >= Math.abs(dx2)) {
                    direction = y22 >= y21 ? Direction.UP : Direction.DOWN;
                } else {
                    direction = x22 >= x21 ? Direction.RIGHT : Direction.LEFT;
                }
            }
        }
        return direction;
    }

    // Exact zero test, so any sub-pixel movement counts.
    private boolean hasMovement(float x, float y ) {
        return x !=0 || y != 0;
    }

    public void setPanListener(PanListener panListener) {
        this.panListener = panListener;
    }

    // Three-finger taps go here, separate from the two-finger tapListener.
    public void setThreeFingerTapListener(TapListener threeFingerListener) {
        this.threeFingerListener = threeFingerListener;
    }

    // onZoom's scale is the current pointer spacing over the spacing at onZoomStart.
    public interface ZoomListener {
        void onZoomStart(MotionEvent event);
        void onZoom(MotionEvent event, float scale);
        void onZoomEnd(MotionEvent event);
    }

    public interface TapListener {
        void onTap(MotionEvent event);
    }

    public interface ScrollListener {
        void onScrollStart(MotionEvent event);
        /**
         * direction is the latest detectDirection result, which can change between calls.
         */
        void onScroll(MotionEvent event, float dx, float dy, Direction direction);
        void onScrollEnd(MotionEvent event);
    }

    public interface PanListener {
        void onPan(MotionEvent event, float dx, float dy);
        void onPanEnd(MotionEvent event);
    }

}
