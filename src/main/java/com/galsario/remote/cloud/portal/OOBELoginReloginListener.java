/*
 * Dialog button handler that first dismisses the dialog and then calls the activity's onLogined,
 * so that step runs with the dialog closed.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class OOBELoginReloginListener implements DialogInterface.OnClickListener {
    final OOBELoginActivity activity;

    OOBELoginReloginListener(final OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.onLogined();
    }
}
