/*
 * Button handler that moves input focus to the URL field of STELoginActivity.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class STELoginFocusListener implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginFocusListener(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.urlEditText.requestFocus();
	}
}
