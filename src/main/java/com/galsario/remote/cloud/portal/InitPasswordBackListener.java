/*
 * Dialog button handler that passes every click, whichever button was pressed, to clickInitButton
 * on the owning InitPasswordActivity.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class InitPasswordBackListener implements DialogInterface.OnClickListener {

    final InitPasswordActivity activity;

    InitPasswordBackListener(InitPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.clickInitButton();
    }
}
