/*
 * Button handler for the account-creation activity with an empty onClick, so the button does
 * nothing beyond its default behaviour.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class CreateAccountNoopListener implements DialogInterface.OnClickListener {
	final CreateAccountActivity activity;
	CreateAccountNoopListener(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
