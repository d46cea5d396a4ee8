/*
 * A click registers the tool as current and then toggles the whiteboard's page navigation.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;

public class ResetViewTool extends AbstractTool {

    public ResetViewTool(WhiteboardContext wb) {
        super(wb);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        this.whiteboard.togglePageNavigation();
    }
}
