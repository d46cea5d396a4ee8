/*
 * Dialog button handler that reads the activity's stored result code and calls finishSetup only
 * for codes 402 through 423. For example, 401 fails the first test and 424 fails the second, so
 * neither does anything.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class InitPasswordRetryListener implements DialogInterface.OnClickListener {

    final InitPasswordActivity activity;

    InitPasswordRetryListener(InitPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        int result = activity.resultCode;

        // handle error
        if ((401 < result) && (result <= 423)) {
            activity.finishSetup();
        }
    }
}
