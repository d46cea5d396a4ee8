/*
 * A click only shows the toolbar. The base onClick is skipped, so the current tool stays as it
 * was.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;

public class UndoTool extends AbstractTool {
    public UndoTool(WhiteboardContext wb) {
        super(wb);
    }

    @Override
    public void onClick(View arg) {
        this.whiteboard.showToolbarOnly();
    }
}
