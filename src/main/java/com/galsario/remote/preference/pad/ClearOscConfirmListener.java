/*
 * Positive-button handler for the clear OSC dialog: confirming it refreshes the probes of the
 * shared ServerListProbe.
 */
package com.galsario.remote.preference.pad;

import android.content.DialogInterface;

import com.galsario.remote.serverlist.ServerListProbe;

class ClearOscConfirmListener implements DialogInterface.OnClickListener {

    final FragmentGalsarioAccount.ClearOSCDialog dialog;
    ClearOscConfirmListener(FragmentGalsarioAccount.ClearOSCDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parameter named dialog hides the field, so this.dialog is needed to reach the stored
        // ClearOSCDialog, whose activity is the context for getInstance.
        ServerListProbe.getInstance(this.dialog.getActivity()).refreshProbes();
    }
}
