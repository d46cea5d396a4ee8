/*
 * Dialog button handler for error dialogs that only dismisses the dialog; the login activity's
 * state is left as it was.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class DismissOobeErrorListener  implements DialogInterface.OnClickListener {
    final OOBELoginActivity activity;

    DismissOobeErrorListener(OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
