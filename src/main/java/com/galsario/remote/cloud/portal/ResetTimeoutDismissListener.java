/*
 * Button handler for the reset screen's timeout alert that just dismisses it and leaves the
 * activity open.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class ResetTimeoutDismissListener implements DialogInterface.OnClickListener {
    final ResetPwdActivity activity;

    ResetTimeoutDismissListener(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
