/*
 * Runs a login state's cancel hook off the caller's thread and moves to ST_LOGOUT only when the
 * hook reports success.
 */
package com.galsario.remote.connect;

class CancelTask implements Runnable {
	
	final LoginState loginState;
	
	CancelTask(LoginState loginState) {
		this.loginState = loginState;
	}
	
	public void run() {
		if (loginState.onCancel()) {
			loginState.setStatus(LoginState.LoginStatus.ST_LOGOUT);
		}
	}
}
