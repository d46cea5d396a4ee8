/*
 * Button handler for STELoginActivity that only dismisses the dialog whose button was pressed.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class STELoginCloseListener implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginCloseListener(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
