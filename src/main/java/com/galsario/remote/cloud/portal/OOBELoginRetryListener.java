/*
 * Dialog button handler for a retry: it dismisses the dialog, sets the activity's
 * clearPasswordPending to false and re-enables the sign-in view for another attempt.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class OOBELoginRetryListener implements DialogInterface.OnClickListener {
    final OOBELoginActivity activity;

    OOBELoginRetryListener(final OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();

        activity.clearPasswordPending = false;

        activity.enableSigninView(true);
    }
}
