/*
 * Dialog button handler that, whichever button was pressed, asks the activation screen to start
 * activation again through triggerActivation.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class ActivateCancelClickListener implements DialogInterface.OnClickListener {
    final ActivateDeviceActivity activity;

    ActivateCancelClickListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.triggerActivation();
    }

}
