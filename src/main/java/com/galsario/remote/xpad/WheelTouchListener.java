/*
 * Passes every touch on the frame straight to the WheelView, so touches anywhere in the frame
 * drive the wheel.
 */
package com.galsario.remote.xpad;

import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.session.scrollbar.WheelView;

class WheelTouchListener implements View.OnTouchListener {

    final ScrollWheelController owner;
    final WheelView wheelView;

    WheelTouchListener(ScrollWheelController owner, WheelView wheelView) {
        this.owner = owner;
        this.wheelView = wheelView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true whatever the wheel does with the event, so the frame consumes every event,
        // including the rest of each gesture.
        wheelView.dispatchTouchEvent(event);
        return true;
    }
}
