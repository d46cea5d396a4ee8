/*
 * Click handler that runs the superclass's click handling first, then dismisses the dialog and
 * asks the main activity to exit with arguments true then false.
 */
package com.galsario.remote;

import android.content.Context;
import android.content.DialogInterface;

import com.galsario.remote.dialog.BeAuthFailedDialog;

class ConfirmDialogClickListener extends BeAuthFailedDialog
{

    final MainActivity activity;

    ConfirmDialogClickListener(MainActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        dialog.dismiss();
        activity.exitApp(true, false);
    }
}
