/*
 * Dispatches clicks to the AbstractTool stored as the clicked view's tag.
 */
package com.galsario.remote.whiteboard;

import android.view.View;

import com.galsario.remote.whiteboard.tool.AbstractTool;

class ToolClickListener implements View.OnClickListener {
    final WhiteboardContext owner;
    ToolClickListener(WhiteboardContext owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AbstractTool tool = (AbstractTool) v.getTag();
        // Views without a tag are ignored; a tag of another type would throw ClassCastException at
        // the cast above.
        if (tool != null) {
            tool.onClick(v);
        }
    }
}
