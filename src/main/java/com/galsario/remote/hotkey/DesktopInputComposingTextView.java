/*
 * Floating label that shows input-method composing text next to the pointer. As a TextWatcher it
 * fades in when its text becomes non-empty and fades out when the text empties. As an Observer it
 * receives a content-space PointF, converts it to screen space through the ZoomController and
 * moves its RelativeLayout margins there. It clamps against the size passed to setViewSize.
 * setZoomControl must be called before any non-null update.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zoom.ZoomController;

import com.galsario.remote.utils.DisplayUtils;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopInputComposingTextView extends TextView implements Observer, TextWatcher {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    private ZoomController zoomControl;
    private int viewWidth;
    private int viewHeight;
    /**
     * Upward shift of 40 dp, in pixels, used when the label would run past the bottom edge.
     */
    private final int offsetPx;

    public DesktopInputComposingTextView(Context context) {
		super(context);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
        setTextColor(Color.WHITE);
        setPadding(6, 6, 6, 6);
        addTextChangedListener(this);
        setVisibility(View.GONE);
        offsetPx = DisplayUtils.dpToPx(context, 40);
	}
	
	public static RelativeLayout.LayoutParams getDefaultLayoutParams() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.topMargin = 160;
		return layoutParams;
	}

	/**
	 * data is expected to be a PointF in content coordinates; null is only logged and leaves the
	 * label where it is.
	 */
	@Override
	public void update(Observable observable, Object data) {
        if (data == null) {
            LOG.trace("DesktopInputComposingTextView::update data:null");
        }
        else {
            final PointF srcPos = (PointF) data;
            PointF pos = zoomControl.getZoomState().contentToScreen(srcPos.x, srcPos.y);


            // nextTopMargin holds the horizontal position and nextLeftMargin the vertical one;
            // below they are assigned to leftMargin and topMargin respectively. The label starts
            // 20 px below the pointer.
            int nextTopMargin = (int) pos.x;
            int nextLeftMargin = ((int) pos.y) + 20;

            // Example: viewHeight 800, label height 50, pointer y 760 gives 780 + 50 > 800, so the
            // label moves to 760 minus offsetPx, above the pointer.
            if (nextLeftMargin + getHeight() > viewHeight) {
                nextLeftMargin = (int) pos.y - offsetPx;
            }

            // The label is shifted left so that its right edge ends at viewWidth.
            if (nextTopMargin + getWidth() > viewWidth ) {
                nextTopMargin = viewWidth - getWidth();
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.topMargin = nextLeftMargin;
            layoutParams.leftMargin = nextTopMargin;
            setLayoutParams(layoutParams);
        }
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
		// The isShown() checks make the animation run only when the text switches between empty
		// and non-empty, not on every keystroke.
		if(TextUtils.isEmpty(s) && isShown()) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
			setVisibility(View.GONE);
		} else if(!TextUtils.isEmpty(s) && !isShown()) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
			setVisibility(View.VISIBLE);
		}
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setZoomControl(ZoomController zoomControl) {
        this.zoomControl = zoomControl;
    }
}
