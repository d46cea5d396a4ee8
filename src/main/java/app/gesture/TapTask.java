package app.gesture;

import android.view.MotionEvent;

/**
 * A two-finger tap waiting for the last finger to lift. Runs the detector's tap listener once and
 * recycles its private copy of the event.
 */
class TapTask implements Runnable {
    final TouchGestureDetector detector;
    final MotionEvent event;

    TapTask(TouchGestureDetector detector, MotionEvent event) {
        this.detector = detector;
        this.event = event;
    }

    @Override
    public void run() {
        if (detector.tapListener != null) {
            detector.tapListener.onTap(event);
        }
        event.recycle();
    }
}
