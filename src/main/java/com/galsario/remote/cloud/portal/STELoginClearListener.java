/*
 * Empties the password field; when the last error code is 200 it first calls goToInitPassword with
 * false.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class STELoginClearListener implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginClearListener(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (200 == activity.errorCode) {
			activity.goToInitPassword(false);
		}
		activity.passwordEditText.setText("");
	}
}
