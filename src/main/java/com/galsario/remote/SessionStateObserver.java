/*
 * Observes the IdleDetector. Each notification captures its current state and posts a
 * SessionTimeoutTask to the activity's UI handler. The state is read at notification time, not
 * when the task runs.
 */
package com.galsario.remote;

import com.galsario.remote.session.input.IdleDetector;

import java.util.Observable;
import java.util.Observer;

class SessionStateObserver implements Observer {

    final MainActivity activity;

    SessionStateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast requires that the observable is an IdleDetector.
        IdleDetector session = (IdleDetector) observable;
        IdleDetector.IdleState state = session.getState();
        MainActivity.logger.trace("state:{}", state);
        activity.uiHandler.post(new SessionTimeoutTask(this, state));
    }
}
