/*
 * Passes touches on the whiteboard to the input dispatcher when no tool is active, or when the
 * current tool is selected; in any other state the touch is dropped.
 */
package com.galsario.remote.whiteboard;

import android.view.MotionEvent;
import android.view.View;

class CanvasTouchListener implements View.OnTouchListener {
    final WhiteboardContext owner;
    CanvasTouchListener(WhiteboardContext owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if ( !owner.isToolActive() )
        {
            // forward event to canvases
            owner.inputDispatcher.onTouch(v, event);
        }
        else if ( owner.currentTool != null && owner.currentTool.isSelected())
        {
            // forward event to canvases
            owner.inputDispatcher.onTouch(v, event);
        }
        // Returns true in every branch, so the view consumes each touch even when nothing is
        // forwarded.
        return true;
    }
}
