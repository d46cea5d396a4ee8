/*
 * A click registers the tool and sends toolbar command 0 with sub-type 2, carrying a ToolbarCmd
 * whose state is 1.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;

public class LockTool extends AbstractTool {
    public LockTool(WhiteboardContext wb) {
        super(wb);
    }

    protected void applyFlag(boolean arg) {
        WBCommands.ToolbarCmd fcmd = new WBCommands.ToolbarCmd();
        // Only state is set here. Unlike FlagTool, this method does not assign subMode.
        byte e = (byte) (arg ? 1 : 0);
        fcmd.state = e;
        this.whiteboard.sendSessionCmd(0, fcmd, 2);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        applyFlag(true);
    }
}
