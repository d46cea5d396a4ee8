/*
 * A click registers the tool. When a Handler has been supplied, it then posts empty message 110 to
 * it.
 */
package com.galsario.remote.whiteboard.tool;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardContext;

public class MessageTool extends AbstractTool {
    private Handler handler;

    public MessageTool(WhiteboardContext wb) {
        super(wb);
    }

    /**
     * Until this is called, clicks only register the tool and post no message.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View arg) {
        super.onClick(arg);
        if (this.handler != null) {
            this.handler.sendEmptyMessage(110);
        }
    }
}
