/*
 * When the login dialog appears, sets its buttons by loginTimeoutFirstTime: the first time, the
 * positive button is visible and the negative button reads cancel; otherwise the positive button
 * is hidden and the negative button reads OK.
 */
package com.galsario.remote.cloud.portal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class STELoginDialogShowListener implements DialogInterface.OnShowListener {
	final STELoginActivity activity;
	STELoginDialogShowListener(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The cast requires an AlertDialog, and getButton returns buttons only once the dialog is
		// shown, which is why this runs in onShow.
		AlertDialog alert = (AlertDialog) dialog;
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(activity.loginTimeoutFirstTime ? View.VISIBLE : View.GONE);
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).setText(activity.loginTimeoutFirstTime ? activity.getString(R.string.cancel_button) : activity.getString(R.string.ok_button));
	}
}
