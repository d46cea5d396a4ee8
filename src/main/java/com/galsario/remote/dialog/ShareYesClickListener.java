/*
 * Turns the ask-share flag off and asks the owner activity, which must be a MainActivity, to share
 * the app.
 */
package com.galsario.remote.dialog;

import android.view.View;

import com.galsario.remote.MainActivity;
import com.galsario.remote.preference.AppPreferences;

class ShareYesClickListener implements View.OnClickListener {
    final SocialAlertDialog owner;

    ShareYesClickListener(SocialAlertDialog d) {
        owner = d;
    }

    @Override
    public void onClick(View v) {
        AppPreferences pref = new AppPreferences(owner.getContext());
        pref.setAskShare(false);
        try {
            ((MainActivity) owner.getOwnerActivity()).shareApp();
            // Any exception, including a failed cast, is swallowed, and the dialog stays open.
            owner.dismiss();
        } catch (Exception ignored) {
        }
    }
}
