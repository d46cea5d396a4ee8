/*
 * Dialog button handler that calls finishSetup on the owning InitPasswordActivity, whichever
 * button was pressed.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class InitPasswordConfirmListener implements DialogInterface.OnClickListener {

    final InitPasswordActivity activity;

    InitPasswordConfirmListener(InitPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.finishSetup();
    }
}
