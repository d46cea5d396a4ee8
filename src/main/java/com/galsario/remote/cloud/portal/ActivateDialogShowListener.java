/*
 * When the dialog appears it sets checked back to false, so ActivateResponseHandler acts on the
 * next activation response instead of dropping it.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class ActivateDialogShowListener implements DialogInterface.OnShowListener {
    final ActivateDeviceActivity activity;

    ActivateDialogShowListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        activity.checked = false;
    }
}
