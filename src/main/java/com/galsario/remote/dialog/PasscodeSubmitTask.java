/*
 * Sends the dialog's stored passcode to its owner activity's submitOtp; the owner activity must be
 * a STELoginActivity.
 */
package com.galsario.remote.dialog;

import com.galsario.remote.cloud.portal.STELoginActivity;

class PasscodeSubmitTask implements Runnable {
	
	final PasscodeDialog owner;
	
	PasscodeSubmitTask(final PasscodeDialog owner) {
		this.owner=owner;
	}

	@Override
	public void run() {
		((STELoginActivity)owner.getOwnerActivity()).submitOtp(owner.passcode) ;
	}
}
