/*
 * Posted to the handler by WhiteboardRoot.SwitchModeAckListener. On the handler's thread it passes
 * the command's lparam and the parsed toolbar command to the whiteboard view, with 32768 as the
 * third argument where SwitchModeRunnable passes 0.
 */
package com.galsario.remote.whiteboard;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.whiteboard.WBCommands.ToolbarCmd;
import com.galsario.remote.whiteboard.WhiteboardRoot.SwitchModeAckListener;

class SwitchModeAckRunnable implements Runnable {
    final SwitchModeAckListener listener;
    final SessionCmdBean bean;
    final ToolbarCmd toolbarCmd;

    SwitchModeAckRunnable(SwitchModeAckListener listener, SessionCmdBean bean, ToolbarCmd toolbarCmd) {
        this.listener = listener;
        this.bean = bean;
        this.toolbarCmd = toolbarCmd;
    }

    @Override
    public void run() {
        listener.root.whiteboardView.dispatchAnnoCommand(bean.getLparam(), toolbarCmd, 32768);
    }
}
