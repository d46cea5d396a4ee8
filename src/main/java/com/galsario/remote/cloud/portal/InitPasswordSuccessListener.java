/*
 * Dialog button handler that logs the activity's caLogged value. It then calls goToActivateDevice
 * when the stored result code is exactly 423, and finishSetup for any other code.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class InitPasswordSuccessListener implements DialogInterface.OnClickListener {

    final InitPasswordActivity activity;

    InitPasswordSuccessListener(InitPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        /// go back for activation
        InitPasswordActivity.LOG.debug("init success, jump ... logged=" + activity.caLogged);

        int resultCode = activity.resultCode;

        if (423 == resultCode) {
            activity.goToActivateDevice();
        } else {
            activity.finishSetup();
        }

    }
}
