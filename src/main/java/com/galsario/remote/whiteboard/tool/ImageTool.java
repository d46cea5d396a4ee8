/*
 * Tool backed by a TextMenu, which is built in the constructor with the tool marked selected. Each
 * click requests the keyboard and then toggles the menu: it hides it if showing, otherwise shows
 * it. On dismissal, a non-null shape becomes a ColorCmd sent as command 1 with sub-type 5.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;
import com.galsario.remote.whiteboard.toolmenu.TextMenu;

public class ImageTool extends AbstractTool {

    public ImageTool(WhiteboardContext wb) {
        super(wb);
        this.selected = true;
        this.currentMode = this.createMode();
    }

    @Override
    public void onResult(Shape tool) {
        if (tool == null) {
            return;
        }

        WBCommands.ColorCmd packet = tool.toPacket();
        this.whiteboard.sendSessionCmd(1, packet, 5);
    }

    @Override
    protected BaseToolMenu createMode() {
        return new TextMenu(whiteboard);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        // The keyboard request comes before the menu toggle, on both branches.
        this.whiteboard.requestKeyboardShow();
        if (isModeEnabled()) {
            isModeActive();
        } else {
            activateMode(arg);
        }
    }
}
