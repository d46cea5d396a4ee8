/*
 * Cancelling the whiteboard connection progress stops the whiteboard, detaches it from the command
 * and data channels and leaves whiteboard mode. When no whiteboard exists, nothing happens.
 */
package com.galsario.remote.player;

import android.content.DialogInterface;

/**
 * Cancelling the whiteboard connection progress (dialog 300) stops the whiteboard and drops its
 * listeners.
 */
class WbConnectCancelListener implements DialogInterface.OnCancelListener {
    final DesktopActivity activity;

    WbConnectCancelListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.whiteboard == null)
            return;
        activity.whiteboard.reset();
        activity.whiteboard.unregisterCommands(activity.cmdChannel);
        activity.whiteboard.unregisterDataListener(activity.dataChannel);
        activity.sessionHandler.exitWhiteboardMode();
    }
}
