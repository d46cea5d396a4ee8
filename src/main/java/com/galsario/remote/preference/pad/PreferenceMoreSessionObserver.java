/*
 * Observes the session idle detector and finishes the PreferenceMore screen once the idle state is
 * TIMEOUT; every other state is ignored.
 */
package com.galsario.remote.preference.pad;

import java.util.Observable;
import java.util.Observer;

import com.galsario.remote.session.input.IdleDetector;

class PreferenceMoreSessionObserver implements Observer {

    final PreferenceMore preferenceMore;
    PreferenceMoreSessionObserver(PreferenceMore preferenceMore) {
        this.preferenceMore = preferenceMore;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast requires the observed object to be an IdleDetector; a null state returns early
        // because switching on a null enum would throw.
        IdleDetector.IdleState state = ((IdleDetector)o).getState();
        if (state == null) {
            return;
        }
        switch (state) {
            case TIMEOUT:
                preferenceMore.finish();
                break;
            default:
                break;
        }
    }
}
