/*
 * Dismiss listener that asks the main activity to exit when the dialog closes, passing the flag
 * fixed at construction first and false second.
 */
package com.galsario.remote;

import android.content.DialogInterface;

class MainDismissWithFlagListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;
    final boolean flag;

    MainDismissWithFlagListener(MainActivity activity, boolean flag)
    {
        this.activity = activity;
        this.flag = flag;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.exitApp(flag, false);
    }
}
