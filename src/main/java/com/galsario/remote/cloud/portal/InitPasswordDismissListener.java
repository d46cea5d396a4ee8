package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class InitPasswordDismissListener implements android.content.DialogInterface.OnClickListener {

    final InitPasswordActivity activity;

    InitPasswordDismissListener(InitPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        activity.unusedFlag = true;

        // The pending task is cancelled and cleared, so a second click does not cancel it again.
        // cancel() executes on the calling thread.
        if (activity.task != null) {
            activity.task.cancel();
            activity.task = null;
        }
    }
}
