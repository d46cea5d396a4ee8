/*
 * Tracks one progress session through integer states: idle, started, completed, stopping and
 * error, guarded by stateLock. start records a new session id, and a waiter thread starts the
 * session once the state is idle. stop marks the session stopped and, unless it is already idle or
 * stopping, moves to stopping and calls onStop. setStatus reports changes to the listener only
 * while the active id matches the latest session id, and an error state stops the session.
 */
package com.galsario.remote.connect;

import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.bean.SessionInfo;

public class ProgressState {
    
    public interface StateListener {
        void onChanged(SessionInfo session);
    }
    
    static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    
    private StateListener listener = null;

    private int error = 0;    
    /**
     * Starts at STATE_IDLE (1), so the waiter from the first start call can begin the session on
     * its first check.
     */
    Integer state = 1;
    final Object stateLock = new Object();
    
    /**
     * activeId is the session that actually began, and sessionId is the latest one requested.
     * Example: start(5) and then start(6) before the state is idle sets sessionId to 6, so the
     * waiter for 5 exits without starting.
     */
    double activeId = 0;
    double sessionId = 0;
    
    Boolean stopped = false;
    
    static final int STATE_IDLE = 1;
    static final int STATE_STARTED = 2;
    static final int STATE_COMPLETED = 3;
    static final int STATE_STOPPING = 4;
    static final int STATE_ERROR = 5;

    private void notifyListener() {
        if (listener != null) {
            listener.onChanged(getProgress());
        }
        
        // An error state calls stop, which moves to STATE_STOPPING and calls onStop.
        if (STATE_ERROR == state) {
            stop();
        }
    }
    
    protected void markStarted() {
        error = 0;
        setStatus(STATE_STARTED, error);
    }
    
    protected void markStopping() {
        setStatus(STATE_STOPPING, error);
    }
    
    protected void onStart(Bundle extras) {
    }
    
    protected void onStop() {
    }
    
    private void startWaitThread(double activeId, Bundle extras) {
        IdleWaiter waiter = new IdleWaiter(this, activeId, extras);
        Thread thread = new Thread(waiter);
        thread.start();
    }
    
    public SessionInfo getProgress() {
        return new SessionInfo(getState(), activeId, error);
    }
    
    protected int getState() {
        return state;
    }
    
    public void setListener(StateListener listener) {
        this.listener = listener;
    }
    
    public ProgressState() {
    }
    
    public void stop() {
        synchronized (stateLock) {
            LOG.debug("ProgressState::doStop sessionId:" + sessionId);
            
            stopped = true;
            // When the state is already idle or stopping, only the flag is set, and onStop is not
            // called again.
            if (STATE_STOPPING == state || STATE_IDLE == state) {
                return;
            }
            
            markStopping();
            onStop();
        }
    }
    
    public void start(double activeId, Bundle extras) {
        synchronized (stateLock) {
            this.stopped = false;
            this.sessionId = activeId;
        }
        
        LOG.debug("ProgressState::doStart sessionId:" + sessionId);
        startWaitThread(sessionId, extras);        
    }
    
    public void setStatus(int status, int errorCode) {
        synchronized (stateLock) {
            // An Integer compared with an int is unboxed, so this is a value comparison. A
            // repeated status is ignored, and the new error code is not stored.
            if (state == status) {
                return;
            }
            
            state = status;
        }
        
        this.error = errorCode;
        
        LOG.trace("ProgressState::setStatus mActiveId=" + activeId
                + " mState=<" + stateName(status)
                + "> setError=" + errorCode
        );
        
        // Changes for a session that a later start call has replaced are stored but not reported.
        if (activeId == sessionId) {
            notifyListener();
        }
    }
    
    public static String stateName(int state) {
        switch(state) {
        case STATE_IDLE:
            return "STATE_IDLE";
        case STATE_STOPPING:
            return "STATE_STOPPING";
        case STATE_STARTED:
            return "STATE_STARTED";
        case STATE_COMPLETED:
            return "STATE_COMPLETED";
        case STATE_ERROR:
            return "STATE_ERROR";
        default:
            return "STATE_UNDEFINED";
        }
    }
}
