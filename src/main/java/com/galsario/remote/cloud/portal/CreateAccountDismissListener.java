/*
 * Button handler for the account-creation activity that only dismisses the dialog whose button was
 * pressed.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class CreateAccountDismissListener implements DialogInterface.OnClickListener {
	final CreateAccountActivity activity;
	CreateAccountDismissListener(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
