/*
 * Polls a ProgressState once a second until it is idle, then claims it for the expected session id
 * and starts it. Polling ends without starting if the state is stopped or if a later start call
 * has changed sessionId.
 */
package com.galsario.remote.connect;

import android.os.Bundle;

class IdleWaiter implements Runnable {
   
    final ProgressState state;
    final double expectedId;
    final Bundle extras;

    IdleWaiter(ProgressState state, double expectedId, Bundle extras) {
        this.state = state;
        this.expectedId = expectedId;
        this.extras = extras;
    }

    public void run() {
        while (!state.stopped && expectedId == state.sessionId) {
            // judge if session is in idle state
            synchronized (state.stateLock) {
                ProgressState.LOG.trace("ProgressState::waitIdle::run waitting for STATE_IDLE id:"
                        + expectedId
                        + " mState:"
                        + ProgressState.stateName(state.state)
                        );
                // The idle check, markStarted and onStart all run under stateLock, so setStatus
                // and stop cannot change the state in between.
                if (ProgressState.STATE_IDLE == state.state) {
                    state.activeId = expectedId;
                    ProgressState.LOG.trace("ProgressState::waitIdle::run got STATE_IDLE mActiveId:"
                            + state.activeId
                    );
                    
                    // start the session
                    state.markStarted();
                    state.onStart(extras);
                    break;
                }
            }
            
            try {
                // The sleep is outside the lock so other threads can take it. An interrupt is
                // swallowed and polling goes on.
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }        
    }
    
}
