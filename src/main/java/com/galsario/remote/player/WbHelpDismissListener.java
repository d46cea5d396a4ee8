package com.galsario.remote.player;

import android.content.DialogInterface;

class WbHelpDismissListener implements DialogInterface.OnDismissListener {
    final DesktopActivity activity;

    WbHelpDismissListener(DesktopActivity activity) { this.activity = activity; }

    /**
     * Removing dialog 301 makes the next showDialog(301) build the whiteboard help again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(301);
    }
}
