package com.galsario.remote.player;

import com.galsario.remote.connect.ConnectManager;

/**
 * Hands connection events from the engine thread to the session handler: a status change as
 * message 123 (arg1 status, arg2 reason), the video-shown state as 122 (arg1 1 or 0).
 */
class SessionStateListener implements ConnectManager.ConnectListener {
    final DesktopActivity activity;

    SessionStateListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onStatusChanged(int status, int reason) {
        activity.uiHandler.obtainMessage(123, status, reason).sendToTarget();
    }

    @Override
    public void onBusyChanged(boolean running) {
        activity.uiHandler.obtainMessage(122, running ? 1 : 0, 0).sendToTarget();
    }
}
