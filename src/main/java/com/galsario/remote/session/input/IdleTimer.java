/*
 * Abstract idle timer whose callbacks run on the thread that created it, since its Handler binds
 * to that thread's Looper. start schedules onIdle after the idle delay, and the idle message in
 * turn schedules onTimeout. reset pushes the idle deadline back and calls onActive when idle has
 * fired but timeout has not.
 */
package com.galsario.remote.session.input;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IdleTimer {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private boolean running = false;
    private long idleMillis = 0;
    private long timeoutMillis = 0;

    // post an event for idle handling
    // post an event for timeout handling
    private TimerHandler handler = new TimerHandler();

    private class TimerHandler extends Handler {
        public void handleMessage(Message msg) {
            synchronized (IdleTimer.this) {
                // Messages still delivered after stop are dropped here.
                if (!running) {
                    // timer stopped
                    return;
                }
            }

            // running
            switch (msg.what) {
                case 1: // idle

                    // post timeout handling
                    handler.sendEmptyMessageAtTime(2, SystemClock.uptimeMillis() + timeoutMillis);

                    onIdle();
                    break;
                case 2: // timeout
                    onTimeout();
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    protected abstract void onActive();
    protected abstract void onIdle();
    protected abstract void onTimeout();

    public synchronized void stop() {
        logger.trace("");

        running = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    public synchronized void start(long idleInMillis, long timeoutInMillis) {
        logger.trace("idleInMillis:{}, timeoutInMillis:{}", idleInMillis, timeoutInMillis);

        running = true;

        this.idleMillis = idleInMillis;
        this.timeoutMillis = timeoutInMillis;

        handler.sendEmptyMessageAtTime(1, SystemClock.uptimeMillis() + idleMillis);
    }

    public synchronized void reset() {
        logger.trace("");

        // A reset before start or after stop is ignored.
        if (!running) {
            return;
        }

        // A pending timeout message means idle already fired, so this is the return from idle to
        // active.
        if (handler.hasMessages(2)) {
            // active if there is timeout message
            handler.removeMessages(2);

            onActive();
        }

        // Every reset, idle or not, restarts the full idle delay from now.
        handler.removeMessages(1);
        handler.sendEmptyMessageAtTime(1, SystemClock.uptimeMillis() + idleMillis);
    }
}
