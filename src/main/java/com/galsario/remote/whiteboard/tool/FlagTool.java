/*
 * A click registers the tool and sends toolbar command 0 with sub-type 1. The ToolbarCmd's state
 * and subMode both mirror the flag.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;

public class FlagTool extends AbstractTool {
    public FlagTool(WhiteboardContext wb) {
        super(wb);
    }

    protected void applyFlag(boolean arg) {
        WBCommands.ToolbarCmd fcmd = new WBCommands.ToolbarCmd();
        // onClick passes true, so both bytes are 1 on each click.
        byte e = (byte) (arg ? 1 : 0);
        fcmd.state = e;
        fcmd.subMode = (byte) (arg ? 1 : 0);
        this.whiteboard.sendSessionCmd(0, fcmd, 1);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        applyFlag(true);
    }
}
