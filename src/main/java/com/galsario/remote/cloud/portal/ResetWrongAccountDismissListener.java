/*
 * Button handler for the wrong-account alert on the reset screen; it only closes the alert, so the
 * user stays on the form.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class ResetWrongAccountDismissListener implements DialogInterface.OnClickListener {
    final ResetPwdActivity activity;

    ResetWrongAccountDismissListener(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
