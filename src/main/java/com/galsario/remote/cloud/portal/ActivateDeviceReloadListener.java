/*
 * Dialog button handler that makes the activation screen exit through exitActivity with both flags
 * false, whichever button was pressed.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class ActivateDeviceReloadListener implements DialogInterface.OnClickListener {
    final ActivateDeviceActivity activity;

    ActivateDeviceReloadListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.exitActivity(false, false);
    }
}
