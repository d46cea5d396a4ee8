/*
 * Turns the stored ask-rating flag off and then dismisses, which also increments the later counter
 * through RatingDismissListener.
 */
package com.galsario.remote.dialog;

import android.view.View;

import com.galsario.remote.preference.AppPreferences;

class RatingNoClickListener implements View.OnClickListener {
    final SocialAlertDialog owner;

    RatingNoClickListener(SocialAlertDialog d) {
        owner = d;
    }

    @Override
    public void onClick(View v) {
        AppPreferences pref = new AppPreferences(owner.getContext());
        pref.setAskRating(false);
        owner.dismiss();
    }
}
