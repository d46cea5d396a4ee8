package com.galsario.remote.player;

import android.content.DialogInterface;

class XpadHelpDismissListener implements DialogInterface.OnDismissListener {
    final DesktopActivity activity;

    XpadHelpDismissListener(DesktopActivity activity) { this.activity = activity; }

    /**
     * Removing dialog 200 makes the next showDialog(200) build the game-pad help again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(200);
    }
}
