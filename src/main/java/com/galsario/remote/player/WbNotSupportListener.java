package com.galsario.remote.player;

import android.content.DialogInterface;

/**
 * OK on the whiteboard failure dialog (302) gives the session its own controls back.
 */
class WbNotSupportListener implements DialogInterface.OnClickListener {
    final DesktopActivity activity;

    WbNotSupportListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sessionHandler.exitWhiteboardMode();
        activity.sessionHandler.refreshState();
    }
}
