/*
 * Tool backed by a SettingsMenu, which is created on the first click and given the whiteboard and
 * the stored Handler. Each click requests the keyboard and then toggles the menu.
 */
package com.galsario.remote.whiteboard.tool;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;
import com.galsario.remote.whiteboard.toolmenu.SettingsMenu;

public class TextTool extends AbstractTool {
    private Handler handler;

    public TextTool(WhiteboardContext wb) {
        super(wb);
    }

    /**
     * Must be set before the first click. The handler is read only when activateMode first builds
     * the menu, so later calls do not reach a menu that already exists.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected BaseToolMenu createMode() {
        return new SettingsMenu(whiteboard, handler);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        this.whiteboard.requestKeyboardShow();
        if (isModeEnabled()) {
            isModeActive();
        } else {
            activateMode(arg);
        }
    }
}
