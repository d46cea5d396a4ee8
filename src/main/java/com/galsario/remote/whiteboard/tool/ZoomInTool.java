/*
 * A click only hides page navigation. The base onClick is skipped, so the current tool is
 * unchanged.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;

public class ZoomInTool extends AbstractTool {

    public ZoomInTool(WhiteboardContext wb) {
        super(wb);
    }

    @Override
    public void onClick(View arg) {
        this.whiteboard.hidePageNavigation();
    }
}
