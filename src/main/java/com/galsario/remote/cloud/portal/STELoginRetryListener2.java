/*
 * Retry button handler that calls doLogin directly; unlike message 1 in STELoginHandler, it does
 * not check for ST_LOGOUT first.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class STELoginRetryListener2 implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginRetryListener2(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.doLogin();
	}
}
