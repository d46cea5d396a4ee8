/*
 * A check box that always claims focus and forwards only focus gains, for the view and for its
 * window, to CheckBox, so that marquee text, which TextView scrolls only while the view is
 * focused, keeps scrolling after focus moves elsewhere.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MarqueeCheckBox extends CheckBox
{
    public MarqueeCheckBox(Context context)
    {
        super(context);
    }

    public MarqueeCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean isFocused()
    {
        return true;
    }
    
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        if (focused){
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }
    
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        if (hasWindowFocus){
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
