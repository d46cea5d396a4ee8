/*
 * Dialog button handler with an empty body, so pressing the button only leads to the dialog's own
 * default handling.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class EmptyActivateDialogListener implements DialogInterface.OnClickListener {
    final ActivateDeviceActivity activity;

    EmptyActivateDialogListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }

}
