/*
 * Resets the canvas view's background to transparent once an animation it listens to ends; the
 * start and repeat callbacks do nothing.
 */
package com.galsario.remote.whiteboard;

import android.graphics.Color;
import android.view.animation.Animation;

class BackgroundFadeListener implements Animation.AnimationListener {
    final WhiteboardContext owner;
    BackgroundFadeListener(WhiteboardContext owner) {
        this.owner = owner;
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs only when the animation ends, not on repeats.
        owner.canvasView.setBackgroundColor(Color.TRANSPARENT);
    }
}
