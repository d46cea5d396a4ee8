/*
 * Dismisses the dialog, then continues through afterLoginSuccess, as after a successful login.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class STELoginDismissLogoutListener implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginDismissLogoutListener(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.afterLoginSuccess();
	}
}
