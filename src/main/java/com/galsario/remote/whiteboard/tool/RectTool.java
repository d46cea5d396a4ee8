/*
 * Tool backed by a PenMenu, which is built in the constructor with the tool marked selected. A
 * click hides the menu when it is showing, otherwise shows it at the button. On dismissal, a
 * non-null shape becomes a ColorCmd sent as command 1 with sub-type 0.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;
import com.galsario.remote.whiteboard.toolmenu.PenMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RectTool extends AbstractTool {
    /**
     * Has the same logger name as the base class's logger, and hides AbstractTool.logger inside
     * this class.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-WB");

    public RectTool(WhiteboardContext wb) {
        super(wb);
        this.selected = true;
        this.currentMode = this.createMode();
    }

    @Override
    public void onResult(Shape tool) {
        // If the menu yields no shape, nothing is sent.
        if (tool == null) {
            return;
        }

        WBCommands.ColorCmd packet = tool.toPacket();
        this.whiteboard.sendSessionCmd(1, packet, 0);
    }

    @Override
    protected BaseToolMenu createMode() {
        return new PenMenu(whiteboard);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        if (isModeEnabled()) {
            isModeActive();
        } else {
            activateMode(arg);
        }
    }
}
