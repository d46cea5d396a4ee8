/*
 * Tool backed by a ScreenEffectsMenu. Unlike the tools that build their menu in the constructor,
 * it starts unselected with no menu, so activateMode creates the menu on the first click. Later
 * clicks hide the menu if it is showing and show it again otherwise.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;
import com.galsario.remote.whiteboard.toolmenu.ScreenEffectsMenu;

public class SelectTool extends AbstractTool {

    public SelectTool(WhiteboardContext wb) {
        super(wb);
    }

    @Override
    protected BaseToolMenu createMode() {
        return new ScreenEffectsMenu(whiteboard);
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
