/*
 * Button handler for STELoginActivity that just dismisses the dialog it was clicked in.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class STELoginDismissListener2 implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginDismissListener2(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
