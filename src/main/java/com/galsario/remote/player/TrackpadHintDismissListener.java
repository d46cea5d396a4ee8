package com.galsario.remote.player;

import android.content.DialogInterface;

class TrackpadHintDismissListener implements DialogInterface.OnDismissListener {
    final DesktopActivity activity;

    TrackpadHintDismissListener(DesktopActivity activity) { this.activity = activity; }

    /**
     * Removing dialog 102 makes the next showDialog(102) build the trackpad hints again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(102);
    }
}
