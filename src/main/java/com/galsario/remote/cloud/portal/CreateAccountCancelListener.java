/*
 * Button handler for the account-creation activity whose onClick is empty, so pressing that button
 * triggers no action of its own.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class CreateAccountCancelListener implements DialogInterface.OnClickListener {
	final CreateAccountActivity activity;
	CreateAccountCancelListener(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
