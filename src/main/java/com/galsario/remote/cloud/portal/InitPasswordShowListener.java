/*
 * Show listener that sets the InitPasswordActivity's unusedFlag to false each time its dialog
 * appears.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class InitPasswordShowListener implements DialogInterface.OnShowListener {

    final InitPasswordActivity activity;

    InitPasswordShowListener(InitPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        activity.unusedFlag = false;
    }
}
