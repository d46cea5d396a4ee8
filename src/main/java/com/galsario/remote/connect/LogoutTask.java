/*
 * Runs the logout hook on its own thread. Success gives ST_LOGOUT, and failure puts the session
 * back in ST_LOGIN.
 */
package com.galsario.remote.connect;

class LogoutTask implements Runnable {
    final LoginState loginState;

    LogoutTask(LoginState loginState) {
        this.loginState = loginState;
    }

    public void run() {
        loginState
                .setStatus(loginState.onLogout() ? LoginState.LoginStatus.ST_LOGOUT : LoginState.LoginStatus.ST_LOGIN);
    }
}
