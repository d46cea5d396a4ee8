/*
 * Tool backed by a ShapeMenu, which is built in the constructor. Clicks toggle the menu. On
 * dismissal, onResult turns the chosen IconShape into a ColorCmd whose spacing marks dashing and
 * whose subType and sub-type flags depend on the shape kind, then sends it as command 1.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.IconShape;
import com.galsario.remote.whiteboard.paint.Shape;
import com.galsario.remote.whiteboard.toolmenu.BaseToolMenu;
import com.galsario.remote.whiteboard.toolmenu.ShapeMenu;

public class ShapeTool extends AbstractTool {

    public ShapeTool(WhiteboardContext wb) {
        super(wb);
        this.selected = true;
        this.currentMode = this.createMode();
    }

    @Override
    public void onResult(Shape tool) {
        if (tool == null) {
            return;
        }

        // The cast requires every non-null shape from the menu to be an IconShape.
        IconShape tmpShape = (IconShape) tool;
        WBCommands.ColorCmd packet = tool.toPacket();
        packet.spacing = (short) (tool.isDashed() ? 1 : 0);
        // The default sub-type 7 covers ARROW and LINE. ICON uses 6, OVAL 4, RECT 3, and any other
        // kind 0. For example, a dashed LINE sends spacing 1, subType 1 and flags 7.
        int flags = 7;
        switch (tmpShape.getTool()) {
            case ARROW:
                packet.subType = 2;
                break;
            case ICON:
                // Icons send their icon index as subType and have spacing forced to 0, even when
                // dashed.
                packet.subType = (short) tmpShape.getTool().getIconIndex();
                flags = 6;
                packet.spacing = 0;
                break;
            case LINE:
                packet.subType = 1;
                break;
            case OVAL:
                flags = 4;
                break;
            case RECT:
                flags = 3;
                break;
            default:
                flags = 0;
                break;
        }
        this.whiteboard.sendSessionCmd(1, packet, flags);
    }

    @Override
    protected BaseToolMenu createMode() {
        return new ShapeMenu(whiteboard);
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
