package com.galsario.remote.connect;

/**
 * Runs the connection's stop action if there is one, then returns the state to idle.
 */
class StopTask implements Runnable {
    
    final AccountLoginState session;

    StopTask(AccountLoginState session) {
        this.session = session;
    }
    
    public void run() {
        if (null != session.connection) {
            session.connection.run();
        }
        
        session.setStatus(AccountLoginState.STATE_IDLE, 0);
    }
}
