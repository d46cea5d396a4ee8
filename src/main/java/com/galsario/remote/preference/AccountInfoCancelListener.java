/*
 * Dialog cancel callback tied to an account-info screen; cancelling does nothing, and the stored
 * owner is not read.
 */
package com.galsario.remote.preference;

import android.content.DialogInterface;

class AccountInfoCancelListener implements DialogInterface.OnCancelListener {
    final FragmentAccountInfo owner;

    AccountInfoCancelListener(FragmentAccountInfo owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
    }
}
