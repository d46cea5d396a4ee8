/*
 * Turns the stored ask-share flag off and dismisses, so ShareDismissListener also increments the
 * later counter.
 */
package com.galsario.remote.dialog;

import android.view.View;

import com.galsario.remote.preference.AppPreferences;

class ShareNoClickListener implements View.OnClickListener {
    final SocialAlertDialog owner;

    ShareNoClickListener(SocialAlertDialog d) {
        owner = d;
    }

    @Override
    public void onClick(View v) {
        AppPreferences pref = new AppPreferences(owner.getContext());
        pref.setAskShare(false);
        owner.dismiss();
    }
}
