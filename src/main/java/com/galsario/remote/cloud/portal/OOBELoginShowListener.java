/*
 * Sets up a login alert dialog's buttons when it appears, based on the activity's
 * loginTimedOutBefore flag. After an earlier timeout the positive button shows and the negative
 * one reads Cancel; otherwise the positive button is hidden and the negative one reads OK. This is
 * done on show because AlertDialog.getButton returns null before the dialog is created.
 */
package com.galsario.remote.cloud.portal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import jp.co.soliton.securedesktop.client.R;

class OOBELoginShowListener implements DialogInterface.OnShowListener {
    final OOBELoginActivity activity;

    OOBELoginShowListener(final OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(final DialogInterface di) {
        final AlertDialog dialog = (AlertDialog) di;
        final Button btnPos = dialog.getButton(Dialog.BUTTON_POSITIVE);
        btnPos.setVisibility(activity.loginTimedOutBefore ? View.VISIBLE : View.GONE);

        final Button btnNeg = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        btnNeg.setText(activity.loginTimedOutBefore ? activity.getString(R.string.cancel_button)
                : activity.getString(R.string.ok_button));
    }
}
