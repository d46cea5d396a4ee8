/*
 * Dialog button handler that clears the login activity's temporary password whenever any button of
 * its dialog is pressed.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class ConfirmClickListener  implements DialogInterface.OnClickListener {
    final OOBELoginActivity activity;

    ConfirmClickListener(OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.clearTempPassword();
    }
}
