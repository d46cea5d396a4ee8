/*
 * A click registers the tool, sends session command 18 with sub-type 2 and no payload, then
 * requests the keyboard.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;

public class RefreshTool extends AbstractTool {
    public RefreshTool(WhiteboardContext wb) {
        super(wb);
    }

    protected void applyFlag(boolean arg) {
        // Shares command 18 with ClearAllTool, which uses sub-type 1 and fades the canvas first.
        this.whiteboard.sendSessionCmd(18, (WBCommands.WBCommandBase)null, 2);
        this.whiteboard.requestKeyboardShow();
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        applyFlag(true);
    }
}
