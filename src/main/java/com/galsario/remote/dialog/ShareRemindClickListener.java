/*
 * Remind-me-later for sharing only dismisses. The flag stays on, and ShareDismissListener counts
 * the dismissal.
 */
package com.galsario.remote.dialog;

import android.view.View;

class ShareRemindClickListener implements View.OnClickListener {
    final SocialAlertDialog owner;

    ShareRemindClickListener(SocialAlertDialog d) {
        owner = d;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
