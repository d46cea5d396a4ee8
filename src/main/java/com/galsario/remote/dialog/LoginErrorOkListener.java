/*
 * Dismisses the LoginErrorDialog it was built with when the OK button is clicked.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;

class LoginErrorOkListener implements DialogInterface.OnClickListener {
	final LoginErrorDialog	dialog;

	LoginErrorOkListener(LoginErrorDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
