/*
 * Marks the account-creation request as cancelled and posts message 2, which CreateAccountHandler
 * treats as stopping the session manager.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

class CreateAccountResendListener implements DialogInterface.OnClickListener {
	final CreateAccountActivity activity;
	CreateAccountResendListener(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		synchronized(activity.cancelled) {
			// The flag is set before the message is sent, so it is already true when the stop is
			// handled.
			activity.cancelled = true;
			activity.handler.sendEmptyMessage(2);
		}
	}
}
