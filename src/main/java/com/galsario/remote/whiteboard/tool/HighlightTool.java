/*
 * Highlighter tool that starts selected, with its HighlighterMenu built in the constructor so the
 * first click already has a menu. A click hides the menu if it is showing and shows it otherwise.
 * On dismissal, the chosen shape is converted to a ColorCmd and sent as command 1 with sub-type 1.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;
import com.galsario.remote.whiteboard.toolmenu.HighlighterMenu;

public class HighlightTool extends AbstractTool {

    public HighlightTool(WhiteboardContext wb) {
        super(wb);
        this.selected = true;
        this.currentMode = this.createMode();
    }

    @Override
    public void onResult(Shape tool) {
        // If the dismissed menu yields no shape, nothing is sent.
        if (tool == null) {
            return;
        }

        WBCommands.ColorCmd packet = tool.toPacket();
        this.whiteboard.sendSessionCmd(1, packet, 1);
    }

    @Override
    protected BaseToolMenu createMode() {
        return new HighlighterMenu(whiteboard);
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
