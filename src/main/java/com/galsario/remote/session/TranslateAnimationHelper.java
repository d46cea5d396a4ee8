/*
 * TranslateAnimation read from XML attributes that installs its own TranslateAnimationListener and
 * starts by running itself on the target view; target must be set before start.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class TranslateAnimationHelper extends TranslateAnimation {
    View      target;

    int fromX;
    int toX;

    private Animation.AnimationListener animationListener = new TranslateAnimationListener(this);

    public TranslateAnimationHelper( Context context, AttributeSet attrs ) {
        super( context, attrs );
        setAnimationListener( animationListener );
    }

    @Override
    public void start() {
        // Starts by handing itself to the target view instead of starting as a bare animation.
        target.startAnimation( this );
    }
}
