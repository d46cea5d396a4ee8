/*
 * Click handler that ignores which view was clicked and asks the whiteboard for a remote capture
 * on every click.
 */
package com.galsario.remote.whiteboard;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    final ToolbarBinder binder;
    final WhiteboardContext whiteboard;

    ToolbarClickListener(ToolbarBinder binder, WhiteboardContext whiteboard) {
        this.binder = binder;
        this.whiteboard = whiteboard;
    }

    @Override
    public void onClick(View v) {
        whiteboard.requestRemoteCapture();
    }

}
