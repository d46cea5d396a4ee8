/*
 * Dismiss listener that, however the dialog closes, turns discovery off on the main activity and
 * clears its autoConnecting flag.
 */
package com.galsario.remote;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    MainDismissListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.setDiscoveryEnabled(false);
        activity.autoConnecting = false;
    }
}
