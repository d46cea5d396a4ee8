/*
 * A click registers the tool, fades out the canvas, sends session command 18 with sub-type 1 and
 * no payload, then requests the keyboard.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;

public class ClearAllTool extends AbstractTool {
    public ClearAllTool(WhiteboardContext wb) {
        super(wb);
    }

    /**
     * The flag is not read, so every call does the same three steps.
     */
    protected void applyFlag(boolean arg) {
        this.whiteboard.fadeOutCanvas();
        this.whiteboard.sendSessionCmd(18, (WBCommands.WBCommandBase) null, 1);
        this.whiteboard.requestKeyboardShow();
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        applyFlag(true);
    }
}
