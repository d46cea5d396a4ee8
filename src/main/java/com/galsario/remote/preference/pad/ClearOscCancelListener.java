/*
 * Negative-button handler for the clear OSC dialog; its onClick takes no action, so choosing it
 * triggers no probe refresh.
 */
package com.galsario.remote.preference.pad;

import android.content.DialogInterface;

class ClearOscCancelListener implements DialogInterface.OnClickListener {

    final FragmentGalsarioAccount.ClearOSCDialog dialog;
    ClearOscCancelListener(FragmentGalsarioAccount.ClearOSCDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
