/*
 * Runs the login hook on its own thread and sets ST_LOGIN on success or ST_LOGOUT on failure.
 */
package com.galsario.remote.connect;

class LoginTask implements Runnable {
	
	final LoginState loginState;
	
	LoginTask(LoginState loginState) {
		this.loginState = loginState;
	}
	
	public void run() {
		loginState.setStatus(
				loginState.onLogin() ? LoginState.LoginStatus.ST_LOGIN : LoginState.LoginStatus.ST_LOGOUT);
	}
}
