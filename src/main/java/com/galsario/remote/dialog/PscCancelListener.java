/*
 * When the personal-code dialog is cancelled, sends message 105 through the handler that configure
 * stored in the dialog.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;

class PscCancelListener implements DialogInterface.OnCancelListener {
    final PersonalCodeDialog owner;

    PscCancelListener(PersonalCodeDialog d) {
        owner = d;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        owner.listener.obtainMessage(105).sendToTarget();
    }
}
