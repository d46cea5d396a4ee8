package com.galsario.remote.player;

import android.content.DialogInterface;

class GestureHintDismissListener implements DialogInterface.OnDismissListener {
    final DesktopActivity activity;

    GestureHintDismissListener(DesktopActivity activity) { this.activity = activity; }

    /**
     * Removing dialog 101 makes the next showDialog(101) build the hints again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(101);
    }
}
