/*
 * Each time a dialog of the account-creation activity is shown, resets its cancelled flag to
 * false, so an earlier cancel does not carry over.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class CreateAccountDialogShowListener implements DialogInterface.OnShowListener {
	final CreateAccountActivity activity;
	CreateAccountDialogShowListener(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		activity.cancelled = false;
	}
}
