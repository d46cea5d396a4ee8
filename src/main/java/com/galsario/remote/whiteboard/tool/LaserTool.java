/*
 * Tool with no menu. A click registers the tool, swaps the minimized-toolbar icon to the laser
 * drawable, and sends an empty ColorCmd as command 1 with sub-type 9.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;

import com.galsario.remote.whiteboard.WBCommands;
import com.galsario.remote.whiteboard.WhiteboardContext;
import com.galsario.remote.whiteboard.paint.Shape;

import jp.co.soliton.securedesktop.client.R;

public class LaserTool extends AbstractTool {

    public LaserTool(WhiteboardContext wb) {
        super(wb);
        this.selected = true;
    }

    @Override
    public void onResult(Shape tool) {
        WBCommands.ColorCmd packet = new WBCommands.ColorCmd();
        this.whiteboard.sendSessionCmd(1, packet, 9);
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        this.whiteboard.setMinimizedIcon(R.drawable.wb_toolbar_laser_d);
        onResult((Shape) null);
    }
}
