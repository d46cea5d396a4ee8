/*
 * Makes a horizontal translate animation permanent by moving the target view's real layout once it
 * ends.
 */
package com.galsario.remote.session;

import android.view.animation.Animation;

class TranslateAnimationListener implements Animation.AnimationListener
{
	final TranslateAnimationHelper helper;

	TranslateAnimationListener(TranslateAnimationHelper helper)
	{
		this.helper = helper;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The new left edge is the old left plus the animation's horizontal travel; the top and
		// size stay the same.
		int l = helper.target.getLeft() + helper.toX;
		int t = helper.target.getTop();
		int w = helper.target.getWidth();
		int h = helper.target.getHeight();
		// Clearing first keeps the animation's offset from being drawn on top of the new layout
		// position, which would show the view shifted twice.
		helper.target.clearAnimation();
		helper.target.layout(l, t, l+w, t+h);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) { }
	@Override
	public void onAnimationStart(Animation animation) { }
}
