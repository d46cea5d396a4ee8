/*
 * Builds the wheel, sizes it in dp, and hangs it, hidden, at the right edge and vertical centre of
 * the given container. It gives a callable way to fade it in and out and to shift it from the
 * edge. Touches anywhere on the wrapper go to the wheel. The wheel's deltas leave through the
 * default changing listener.
 */
package com.galsario.remote.session.scrollbar;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.RelativeLayout;

public class WheelScrollBar {
	private final RelativeLayout container, wheelContainer;
	final WheelView wheel;
	private final Context context;

	/**
	 * This field initialiser runs before the constructor body, so the listener is ready when
	 * setChangingListener uses it.
	 */
	private OnChangingListener changeListener = new DefaultChangingListener(this);

	public WheelScrollBar(Context context, RelativeLayout container) {
		this.context = context;
		this.container = container;

		// The wheel takes 30x100 dp, centred inside a 60x120 dp wrapper, so the wrapper gives a
		// wider touch area around it.
		RelativeLayout.LayoutParams layoutLp = new RelativeLayout.LayoutParams(
				dpToPx(context, 30),
				dpToPx(context, 100));
		layoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		wheel = new WheelView(context);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		// The size is set after the interpolator and before the first draw, so that the items and
		// the item count exist before any touch arrives.
		wheel.setWidthAndHeight(30, 100);
		wheel.setChangingListener(changeListener);

		RelativeLayout.LayoutParams wrapLp = new RelativeLayout.LayoutParams(
				dpToPx(context, 60),
				dpToPx(context, 120));
		wrapLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		wrapLp.addRule(RelativeLayout.CENTER_VERTICAL);

		wheelContainer = new RelativeLayout(context);
		wheelContainer.addView(wheel, layoutLp);
		wheelContainer.setVisibility(View.GONE);
		// The wrapper's own touches are passed on to the wheel, so the margin around it also
		// drives scrolling.
		wheelContainer.setOnTouchListener(new WheelTouchForwarder(this));
		this.container.addView(wheelContainer, wrapLp);
	}

	public boolean isVisible() {
		return wheelContainer.isShown();
	}

	public void show() {
		Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		wheelContainer.startAnimation(anim);
		wheelContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns whether the wheel was shown before the call; the fade-out is started only in that
	 * case.
	 */
	public boolean hide() {
		boolean bVisible = false;
		Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		if (wheelContainer.isShown()) {
			bVisible = true;
			wheelContainer.startAnimation(anim);
			wheelContainer.setVisibility(View.GONE);
		}

		return bVisible;
	}

	public void setRightMargin(int margin) {
		// Only valid after the constructor has added the wrapper with RelativeLayout params.
		RelativeLayout.LayoutParams layoutLp = (RelativeLayout.LayoutParams) wheelContainer.getLayoutParams();
		layoutLp.rightMargin = margin;
		wheelContainer.setLayoutParams(layoutLp);
	}

	/**
	 * Rounds to the nearest pixel: 30 dp at density 1.5 is 45.5, which becomes 45.
	 */
	private int dpToPx(Context context, int dps) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dps * scale + 0.5f);
	}
}
