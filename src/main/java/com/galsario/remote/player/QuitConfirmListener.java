package com.galsario.remote.player;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on the quit dialog ends the session and returns to the list.
 */
class QuitConfirmListener implements DialogInterface.OnClickListener {
    final DesktopActivity activity;

    QuitConfirmListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult(0, Activity.RESULT_CANCELED);
    }
}
