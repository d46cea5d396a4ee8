/*
 * Dialog button handler that empties both password fields of the InitPasswordActivity and moves
 * focus back to the first field, whichever button was pressed.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class InitPasswordClearListener implements DialogInterface.OnClickListener {

    final InitPasswordActivity activity;

    InitPasswordClearListener(InitPasswordActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.passwordText.setText("");
        activity.passwordConfirmText.setText("");
        activity.passwordText.requestFocus();
    }

}
