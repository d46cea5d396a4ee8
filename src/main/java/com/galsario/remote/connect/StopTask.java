package com.galsario.remote.connect;

/**
 * Cancels the connection task if there is one, then returns the state to idle.
 */
class StopTask implements Runnable {
    
    final AccountLoginState session;

    StopTask(AccountLoginState session) {
        this.session = session;
    }
    
    public void run() {
        if (null != session.connection) {
            session.connection.cancel();
        }
        
        session.setStatus(AccountLoginState.STATE_IDLE, 0);
    }
}
