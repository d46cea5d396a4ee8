package com.galsario.remote.player;

import android.content.DialogInterface;

/**
 * Cancel on the network-lost alert leaves the session as a lost connection (result 1).
 */
class NetworkCancelListener implements DialogInterface.OnClickListener {
    final DesktopActivity activity;

    NetworkCancelListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult(-3, 1);
    }
}
