/*
 * The remind-me-later button only dismisses; RatingDismissListener then counts that dismissal.
 */
package com.galsario.remote.dialog;

import android.view.View;

class RatingCloseListener implements View.OnClickListener {
    final SocialAlertDialog owner;

    RatingCloseListener(SocialAlertDialog d) {
        owner = d;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
