/*
 * Click handler for the first activity that dismisses the activity's own dialog field, not the
 * dialog passed in, and then finishes the activity.
 */
package com.galsario.remote;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    final FirstActivity activity;

    ExitDialogClickListener(FirstActivity firstactivity)
    {
        activity = firstactivity;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        activity.dialog.dismiss();
        activity.finish();
    }
}
