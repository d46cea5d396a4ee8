/*
 * Listens to the splash animation. When the animation ends it calls activity.startMainAndFinish();
 * the start and repeat events only write trace logs.
 */
package com.galsario.remote;

import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener{

    final FirstActivity activity;

    SplashAnimationListener(FirstActivity activity) {
        this.activity = activity;
    }


    /**
     * Called once, after the last repeat if there are any, so startMainAndFinish does not run on
     * each cycle.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        FirstActivity.logger.trace("");
        activity.startMainAndFinish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        FirstActivity.logger.trace("");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        FirstActivity.logger.trace("");
    }
}
