/*
 * Dialog button handler that only dismisses its own dialog and changes nothing in the login
 * activity.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class DismissOobeDialogListener  implements DialogInterface.OnClickListener {
    final OOBELoginActivity activity;

    DismissOobeDialogListener(OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
