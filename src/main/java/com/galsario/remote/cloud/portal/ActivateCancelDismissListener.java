package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

/**
 * Confirming cancel stops further activation responses and cancels the pending task.
 */
class ActivateCancelDismissListener implements DialogInterface.OnClickListener {
    final ActivateDeviceActivity activity;

    ActivateCancelDismissListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // checked is set before the cancel, so ActivateResponseHandler ignores any response
        // that arrives later.
        activity.checked = true;
        if (activity.task != null) {
            activity.task.cancel();
            // The task is cleared after cancelling, so one dialog click cancels it once.
            activity.task = null;
        }
    }

}
