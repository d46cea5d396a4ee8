package com.galsario.remote.player;

import android.content.Context;
import android.content.DialogInterface;

import com.galsario.remote.dialog.BeAuthFailedDialog;

/**
 * Dialog 29: the access-failed alert of the session screen. Its button ends the session as an
 * authentication failure (result 4), which logs out on the list.
 */
class MessageAlertDialog extends BeAuthFailedDialog {
    final DesktopActivity activity;

    MessageAlertDialog(DesktopActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        dialog.dismiss();
        activity.finishWithResult(0, 4);
    }
}
