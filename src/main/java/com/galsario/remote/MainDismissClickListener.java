/*
 * Click handler that dismisses the dialog and then asks the main activity to exit, passing false
 * for both arguments.
 */
package com.galsario.remote;

import android.content.DialogInterface;

class MainDismissClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDismissClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        dialog.dismiss();
        activity.exitApp(false, false);
    }
}
