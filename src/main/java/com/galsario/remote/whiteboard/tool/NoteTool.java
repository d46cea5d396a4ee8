/*
 * A click registers the tool, sends session command 17 with sub-type 1 and no payload, then
 * requests the keyboard.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;

public class NoteTool extends AbstractTool {
    public NoteTool(WhiteboardContext wb) {
        super(wb);
    }

    protected void applyFlag(boolean arg) {
        // Same mapping as EraserTool: true gives 1 and false gives 2. onClick passes true.
        int subType = arg ? 1 : 2;
        this.whiteboard.sendSessionCmd(17, (WBCommands.WBCommandBase)null, subType);
        this.whiteboard.requestKeyboardShow();
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        applyFlag(true);
    }
}
