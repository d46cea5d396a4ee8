/*
 * Runnable that reruns the account-creation input validation, so it can be posted for later
 * execution.
 */
package com.galsario.remote.cloud.portal;

class CreateAccountValidateTask implements Runnable {
	final CreateAccountActivity activity;
	CreateAccountValidateTask(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.validateInputs();
	}
}
