/*
 * A FrameLayout that holds toast content. setView adds the given view as a child, while the
 * setters for duration, layout parameters, enter and exit animation ids, parent view and dismiss
 * listener only store their values in fields.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StTouchableToast extends FrameLayout {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    private int duration;
    private android.widget.RelativeLayout.LayoutParams layoutParams;
    private int enterAnimation;
    private int exitAnimation;
    private OnToastDismissListener onToastDismissListener;
    private ViewGroup parentView;
    
    public StTouchableToast(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public StTouchableToast(Context context)
    {
        super(context);
    }

    public StTouchableToast(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAnimation(int enterAnimation, int exitAnimation)
    {
        this.enterAnimation = enterAnimation;
        this.exitAnimation = exitAnimation;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;        
    }

    /**
     * The parameter type is RelativeLayout.LayoutParams, so this overloads rather than overrides
     * View.setLayoutParams; a call made with that type only records the value here and leaves the
     * parameters the parent lays this view out with unchanged.
     */
    public void setLayoutParams(android.widget.RelativeLayout.LayoutParams layoutParams)
    {
        this.layoutParams = layoutParams;
    }

    public void setParentView(ViewGroup parentView)
    {
        this.parentView = parentView;
    }

    public void setOnToastDismissListener(OnToastDismissListener onToastDismissListener)
    {
        this.onToastDismissListener = onToastDismissListener;        
    }

    /**
     * Each call adds one more child; views added earlier stay in place.
     */
    public void setView(View toastAdiv)
    {
        this.addView(toastAdiv);
    }
    
    public interface OnToastDismissListener {
    }
}
