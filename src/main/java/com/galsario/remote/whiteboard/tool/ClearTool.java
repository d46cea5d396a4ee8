/*
 * A click registers the tool as current and then toggles the whiteboard's flipchart list.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;

public class ClearTool extends AbstractTool {
    public ClearTool(WhiteboardContext wb) {
        super(wb);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        whiteboard.toggleFlipchartList();
    }
}
