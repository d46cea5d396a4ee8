/*
 * Observes ConnectManager errors and forwards the last error code and text to the activity's UI
 * handler as message 4, with arg1 as the code and obj as the text.
 */
package com.galsario.remote;

import com.galsario.remote.connect.ConnectManager;

import java.util.Observable;
import java.util.Observer;

class SessionErrorObserver implements Observer {

    final MainActivity activity;

    SessionErrorObserver(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void update(Observable observable, Object data) {
        // The cast requires that the observable is a ConnectManager.
        ConnectManager session = (ConnectManager)observable;
        String textError = session.getLastErrorMessage();
        Integer error = session.getLastError();
        MainActivity.logger.trace("error:{}, errorStr:{}", error, textError);
        // A null code is only logged, and no message is sent.
        if (error == null) {
            MainActivity.logger.warn("Invalid session connection error state");
        } else {
            // The Integer is unboxed into arg1, and sendToTarget delivers the message on the
            // handler's thread.
            activity.uiHandler.obtainMessage(4, error, 0, textError).sendToTarget();
        }
    }
}
