/*
 * Adds one to the stored ask-rating-later counter on every dismissal of the rating dialog. That
 * includes dismissals from the Yes and No buttons, because both also dismiss it.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;

import com.galsario.remote.preference.AppPreferences;

class RatingDismissListener implements DialogInterface.OnDismissListener {
    final SocialAlertDialog owner;

    RatingDismissListener(SocialAlertDialog d) {
        owner = d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppPreferences pref = new AppPreferences(owner.getContext());
        pref.setAskRatingLater(pref.getAskRatingLater() + 1);
    }
}
