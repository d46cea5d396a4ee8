/*
 * Tracks user idleness as an ACTIVE, IDLE, TIMEOUT state machine and publishes each change to
 * Observers. start posts an idle message to a private HandlerThread; when that fires, the handler
 * posts a timeout message, and each step advances the state. stop and start cancel pending
 * messages and reset to ACTIVE, while restart reuses the stored durations, including any set
 * through setTimeouts.
 */
package com.galsario.remote.session.input;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleDetector extends Observable {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private boolean running = false;
    private long idleMillis = 0;
    private long timeoutMillis = 0;

    private IdleState state = IdleState.ACTIVE;
    private HandlerThread thread = new HandlerThread("IdleDetector");

    /**
     * Holding the detector lock keeps this from interleaving with start or stop, and the running
     * check drops a message already in delivery when stop ran.
     */
    private class IdleHandler extends Handler {
        IdleHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            logger.trace("msg:{}", msg);
            synchronized (IdleDetector.this) {
                if (!running) {
                    return;
                }

                // running
                switch (msg.what) {
                    case 1: // idle

                        // post timeout handling
                        handler.sendEmptyMessageAtTime(2, SystemClock.uptimeMillis() + timeoutMillis);

                        onIdle();
                        setState(IdleState.IDLE);
                        break;
                    case 2: // timeout
                        onTimeout();
                        setState(IdleState.TIMEOUT);
                        break;
                    default:
                        throw new RuntimeException("Unknown message " + msg);
                }
            }
        }
    }

    private IdleHandler handler;

    public IdleDetector() {
        super();
        thread.start();
        final Looper looper = thread.getLooper();
        handler = new IdleHandler(looper);
    }

    /**
     * Calls the new observer right away with a null argument so it can read the current state
     * through getState without waiting for a change.
     */
    @Override
    public void addObserver(Observer observer) {
        logger.trace("observer:{}", observer);

        super.addObserver(observer);

        // new observer added, force notification
        if (observer != null)
            observer.update(this, null);
    }

    protected void onIdle() {
    }

    protected void onTimeout() {
    }

    public synchronized void restart() {
        start(idleMillis, timeoutMillis);
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }

        running = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
        setState(IdleState.ACTIVE);
    }

    public IdleState getState() {
        return state;
    }

    public synchronized void start(long idleInMillis, long timeoutInMillis) {
        if (idleInMillis < 0 && timeoutInMillis < 0) {
            logger.trace("IllegalArgumentException");
            return;
        }

        running = true;

        this.idleMillis = idleInMillis;
        this.timeoutMillis = timeoutInMillis;

        // Clearing pending messages first means a start during IDLE or TIMEOUT begins a fresh
        // cycle instead of letting an old idle or timeout message fire.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessageAtTime(1, SystemClock.uptimeMillis() + idleMillis);
        setState(IdleState.ACTIVE);
    }

    private void setState(IdleState state) {
        // Observers are notified only on a real transition, synchronously on the calling thread
        // while it holds the detector's monitor.
        if (this.state != state) {
            this.state = state;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Stores durations for the next restart without rescheduling anything already pending.
     */
    public synchronized void setTimeouts(long idleInMillis, long timeoutInMillis) {
        this.idleMillis = idleInMillis;
        this.timeoutMillis = timeoutInMillis;
    }

    public enum IdleState {
        ACTIVE,
        IDLE,
        TIMEOUT,
    }
}
