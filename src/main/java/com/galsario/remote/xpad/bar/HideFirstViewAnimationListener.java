/*
 * Animation listener that sets the profile list bar to GONE only once the animation ends, so the
 * bar stays on screen until the animation has finished; start and repeat are ignored.
 */
package com.galsario.remote.xpad.bar;

import android.view.View;
import android.view.animation.Animation;

class HideFirstViewAnimationListener implements Animation.AnimationListener {
    final ProfileBar profileBar;

    HideFirstViewAnimationListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        profileBar.profileListBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
