/*
 * Adds one to the stored ask-share-later counter whenever the share dialog is dismissed, whichever
 * button caused it.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;

import com.galsario.remote.preference.AppPreferences;

class ShareDismissListener implements DialogInterface.OnDismissListener {
    final SocialAlertDialog owner;

    ShareDismissListener(SocialAlertDialog d) {
        owner = d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppPreferences pref = new AppPreferences(owner.getContext());
        pref.setAskShareLater(pref.getAskShareLater() + 1);
    }
}
