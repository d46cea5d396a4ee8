package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The Same as LinearLayout but can notify callers onSizeChange event.
 */
public class SizeObserverableLinearLayout extends LinearLayout {

    //-- variables
    private SizeChangeListener sizeListener;

    //-- Constructors

    public SizeObserverableLinearLayout(Context context) {
        this(context, null);
    }

    public SizeObserverableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // The listener is optional and is called after LinearLayout has handled the change.
        if (sizeListener != null) {
            sizeListener.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        }
    }

    // -- interfaces defined

    /**
     * This listener is notified with the new and old size of the layout.
     */
    public interface SizeChangeListener {
        /**
         * The new size comes first, then the old size.
         */
        void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    //-- setter

    /**
     * Set a onSizeChange listener to check if layout size changed
     */
    public void setOnSizeChangeListener(SizeChangeListener listener) {
        // A single listener; a later call replaces it, and null turns notification off.
        sizeListener = listener;
    }
}
