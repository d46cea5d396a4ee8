/*
 * Base for the whiteboard toolbar buttons. A click resets the canvas shape and registers the tool
 * with the whiteboard context as the current tool. A tool with a popup menu builds it through
 * createMode, either at construction or lazily in activateMode, and shows it at the toolbar
 * location. On dismissal, ToolDismissListener hands the menu's shape back to onResult.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTool implements View.OnClickListener {
    static final Logger logger = LoggerFactory.getLogger("ST-WB");
    /**
     * The popup menu for this tool. It is null until createMode returns one, and stays null for
     * tools that keep the default.
     */
    protected BaseToolMenu currentMode = null;
    protected boolean selected = false;
    protected WhiteboardContext whiteboard;

    public AbstractTool(WhiteboardContext wb) {
        this.whiteboard = wb;
    }

    protected BaseToolMenu createMode() {
        return null;
    }

    public void onResult(Shape tool1) {
    }

    public BaseToolMenu getCurrentMode() {
        return this.currentMode;
    }

    public boolean isModeActive() {
        // Hides the menu when one exists and returns what hide() returns. Returns false when there
        // is no menu.
        return this.currentMode != null ? this.currentMode.hide() : false;
    }

    public boolean isModeEnabled() {
        return this.currentMode != null ? this.currentMode.isShowing() : false;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void onClick(View arg) {
        if (this.whiteboard != null) {
            this.whiteboard.setCanvasTool((Shape) null);
            this.whiteboard.setCurrentTool(this, arg);
        }
    }

    protected void activateMode(View arg) {
        if (this.currentMode == null) {
            this.currentMode = this.createMode();
        }

        // Needs both a view to anchor to and a menu. A new dismiss listener is attached before
        // each show.
        if (arg != null && this.currentMode != null) {
            this.currentMode.setOnDismissListener(new ToolDismissListener(this));
            int[] pos = whiteboard.getToolbarLocation(arg);
            this.currentMode.show(pos[0], pos[1]);
        }
    }

}
