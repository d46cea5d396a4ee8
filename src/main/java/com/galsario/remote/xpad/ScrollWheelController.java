/*
 * Builds a scroll wheel widget: a WheelView centred in a frame. Touches on the frame are forwarded
 * to the wheel through WheelTouchListener. Wheel changes go to ScrollWheelListener, which scales
 * them by sensitivityScale.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;

import com.galsario.remote.session.scrollbar.OnChangingListener;
import com.galsario.remote.session.scrollbar.WheelView;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;

public class ScrollWheelController extends BaseWidget<View, ScrollWheelInfo> {
    /**
     * Package-private so ScrollWheelListener can read it; set in createView to sensitivity divided
     * by 5.
     */
    float sensitivityScale;

    private OnChangingListener changeListener = new ScrollWheelListener(this);

    @Override
    protected void onDetached() {

    }

    @Override
    protected void onAttached() {
    }

    @Override
    public View createView(ScrollWheelInfo info) {
        Context context = getHost().getContext();
        FrameLayout frame = new FrameLayout(context);
        // The layout size goes through toPx, while setWidthAndHeight below gets the unconverted 30
        // and 100.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(toPx(30), toPx(100));
        lp.gravity = Gravity.CENTER;
        WheelView wheelView = new WheelView(context);
        wheelView.setWheelBg(resolveDimension(info.getBackgroundUp()));
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
        wheelView.setWidthAndHeight(30, 100);
        wheelView.setChangingListener(changeListener);

        // a non-positive sensitivity falls back to the default of 5
        float sensitivity = info.getSensitivity();
        if (0 >= sensitivity) {
            sensitivityScale = 5.0f;
        } else {
            sensitivityScale = info.getSensitivity();
        }
        // A sensitivity of 10 gives a scale of 2.0, and 0 or below gives 5 / 5 = 1.0.
        sensitivityScale /= 5;
        frame.addView(wheelView, lp);
        frame.setOnTouchListener(new WheelTouchListener(this, wheelView));
        return frame;
    }

    @Override
    protected void onDestroy() {

    }

}
