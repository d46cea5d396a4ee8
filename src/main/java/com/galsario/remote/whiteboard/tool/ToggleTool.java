/*
 * A click registers the tool and sends toolbar command 0 with sub-type 2, with subMode 1 and a
 * state taken from the flag.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;

public class ToggleTool extends AbstractTool {
    public ToggleTool(WhiteboardContext wb) {
        super(wb);
    }

    protected void applyFlag(boolean arg) {
        WBCommands.ToolbarCmd fcmd = new WBCommands.ToolbarCmd();
        // onClick passes false, so state is 0 while subMode stays fixed at 1.
        byte e = (byte) (arg ? 1 : 0);
        fcmd.state = e;
        fcmd.subMode = (byte) 1;
        this.whiteboard.sendSessionCmd(0, fcmd, 2);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        applyFlag(false);
    }
}
