/*
 * Button handler that sends STELoginActivity on to goToActivationResetPwd with true.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class STELoginEnableListener implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginEnableListener(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.goToActivationResetPwd(true);
	}
}
