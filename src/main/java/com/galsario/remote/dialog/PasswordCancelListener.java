/*
 * When the password dialog is cancelled, sends message 105 to its callback handler, which
 * configure must have set first.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;

class PasswordCancelListener implements DialogInterface.OnCancelListener {
    final PasswordDialog owner;

    PasswordCancelListener(PasswordDialog d) {
        owner = d;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        owner.listener.obtainMessage(105).sendToTarget();
    }
}
