/*
 * Cancel listener whose only action, when a dialog is cancelled, is to send empty message 2 to the
 * main activity's UI handler.
 */
package com.galsario.remote;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainCancelListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog)
    {
        activity.uiHandler.sendEmptyMessage(2);
    }
}
