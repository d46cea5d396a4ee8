/*
 * Attached by activateMode to each menu it shows. On dismissal, it reads the menu's shape,
 * installs it as the canvas tool, and passes it to the tool's onResult.
 */
package com.galsario.remote.whiteboard.tool;

import android.widget.PopupWindow;

import com.galsario.remote.whiteboard.paint.Shape;

class ToolDismissListener implements PopupWindow.OnDismissListener {

    final AbstractTool tool;

    ToolDismissListener(AbstractTool tool) {
        this.tool = tool;
    }

    @Override
    public void onDismiss() {
        AbstractTool.logger.info("AbstractTool::OnDismissPopupWindow");
        // currentMode is non-null here, because activateMode attaches this listener only after a
        // menu exists.
        Shape tool1 = this.tool.currentMode.getTool();
        this.tool.whiteboard.setCanvasTool(tool1);
        this.tool.onResult(tool1);
    }
}
