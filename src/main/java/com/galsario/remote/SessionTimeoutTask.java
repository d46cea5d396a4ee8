/*
 * Runs on the UI handler with an idle state captured earlier. Only TIMEOUT has an effect: it
 * starts login through AppConfig.launchLogin with flags true and false when getStayLogin(true)
 * returns true.
 */
package com.galsario.remote;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.input.IdleDetector;
import com.galsario.remote.utils.AppConfig;

class SessionTimeoutTask implements Runnable {

    final SessionStateObserver owner;
    final IdleDetector.IdleState state;

    SessionTimeoutTask(SessionStateObserver owner, IdleDetector.IdleState state) {
        this.owner = owner;
        this.state = state;
    }
    @Override
    public void run() {
        // A switch on a null enum throws NullPointerException, so a null state returns early.
        if (state == null) return;

        switch (state) {
            default:
                break;
            case TIMEOUT:
                // Preferences are read again at each timeout, so a setting changed since startup
                // takes effect.
                AppPreferences preferences = new AppPreferences(owner.activity.getApplicationContext());
                if (preferences.getStayLogin(true)) {
                    AppConfig.launchLogin(owner.activity, true, false);
                }
                break;
        }
    }
}
