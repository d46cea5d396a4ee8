/*
 * Confirms the terms of service: records acceptance on the activity, then repeats the create
 * button action.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class CreateAccountConfirmListener implements DialogInterface.OnClickListener {
	final CreateAccountActivity activity;
	CreateAccountConfirmListener(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The flag is set first, so it is already true when clickCreateButton runs.
		activity.termOfServiceAccepted = true;
		activity.clickCreateButton();
	}
}
