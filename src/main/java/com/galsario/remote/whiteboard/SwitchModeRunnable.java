/*
 * Posted to the handler by WhiteboardRoot.SwitchModeListener. It passes the command's lparam and
 * the parsed toolbar command to the whiteboard view, with 0 as the third argument where
 * SwitchModeAckRunnable passes 32768.
 */
package com.galsario.remote.whiteboard;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.whiteboard.WBCommands.ToolbarCmd;
import com.galsario.remote.whiteboard.WhiteboardRoot.SwitchModeListener;

class SwitchModeRunnable implements Runnable {
    final SwitchModeListener listener;
    final SessionCmdBean bean;
    final ToolbarCmd toolbarCmd;

    SwitchModeRunnable(SwitchModeListener listener, SessionCmdBean bean, ToolbarCmd toolbarCmd) {
        this.listener = listener;
        this.bean = bean;
        this.toolbarCmd = toolbarCmd;
    }

    @Override
    public void run() {
        listener.root.whiteboardView.dispatchAnnoCommand(bean.getLparam(), toolbarCmd, 0);
    }
}
