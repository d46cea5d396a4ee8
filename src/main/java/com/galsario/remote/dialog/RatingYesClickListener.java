/*
 * Turns the ask-rating flag off and opens the app's store page, taken from AppConfig, from the
 * owner activity.
 */
package com.galsario.remote.dialog;

import android.content.Intent;
import android.view.View;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.AppConfig;

class RatingYesClickListener implements View.OnClickListener {
    final SocialAlertDialog owner;

    RatingYesClickListener(SocialAlertDialog d) {
        owner = d;
    }

    @Override
    public void onClick(View v) {
        AppPreferences pref = new AppPreferences(owner.getContext());
        pref.setAskRating(false);
        // NO_HISTORY keeps the store activity out of the back stack once the user leaves it.
        Intent openInMarket = new Intent(Intent.ACTION_VIEW, AppConfig.getMarketUri(owner.getContext())).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            owner.getOwnerActivity().startActivity(openInMarket);
            // Dismisses only after a successful start. If startActivity throws, the dialog stays
            // open, but the flag is already off.
            owner.dismiss();
        } catch (Exception ignored) {
        }
    }
}
