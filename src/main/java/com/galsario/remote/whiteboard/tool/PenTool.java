/*
 * Pen tool backed by an EraserMenu, which is built in the constructor with the tool marked
 * selected. A click hides the menu when it is showing and otherwise shows it anchored to the
 * button. On dismissal, the chosen shape is sent as a ColorCmd with command 1 and sub-type 2.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;
import com.galsario.remote.whiteboard.toolmenu.EraserMenu;

public class PenTool extends AbstractTool {
    public PenTool(WhiteboardContext wb) {
        super(wb);
        this.selected = true;
        this.currentMode = this.createMode();
    }

    @Override
    public void onResult(Shape tool) {
        // Requires a non-null shape, since toPacket is called on it directly.
        WBCommands.ColorCmd packet = tool.toPacket();
        this.whiteboard.sendSessionCmd(1, packet, 2);
    }

    @Override
    protected BaseToolMenu createMode() {
        return new EraserMenu(this.whiteboard);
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
