/*
 * A click only shows the minimized toolbar. The base onClick is skipped, so the current tool does
 * not change.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;

public class RedoTool extends AbstractTool {
    public RedoTool(WhiteboardContext wb) {
        super(wb);
    }

    @Override
    public void onClick(View arg) {
        this.whiteboard.showMinimizedToolbar();
    }
}
