/*
 * Button handler for STELoginActivity whose only action is dismissing the dialog it belongs to.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class STELoginDialogDismissListener implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginDialogDismissListener(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
