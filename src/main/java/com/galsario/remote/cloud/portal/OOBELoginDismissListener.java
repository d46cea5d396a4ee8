/*
 * Dialog button handler whose click only dismisses the dialog and does not call back into the
 * login activity it is given.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class OOBELoginDismissListener implements DialogInterface.OnClickListener {
    final OOBELoginActivity activity;

    OOBELoginDismissListener(final OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
