/*
 * A click only shows page navigation. The base onClick is skipped, leaving the current tool
 * unchanged.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;

public class ZoomOutTool extends AbstractTool {

    public ZoomOutTool(WhiteboardContext wb) {
        super(wb);
    }

    @Override
    public void onClick(View arg) {
        this.whiteboard.showPageNavigation();
    }
}
