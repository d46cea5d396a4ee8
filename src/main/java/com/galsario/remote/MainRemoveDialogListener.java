/*
 * Dismiss listener that removes dialog 102 from the main activity, so a later showDialog(102)
 * builds it anew instead of reusing it.
 */
package com.galsario.remote;

import android.content.DialogInterface;

class MainRemoveDialogListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    MainRemoveDialogListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.removeDialog(102);
    }
}
