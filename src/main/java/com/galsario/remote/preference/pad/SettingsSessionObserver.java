/*
 * Idle-detector observer for the settings screen that finishes PreferenceSettings when the session
 * state becomes TIMEOUT and ignores every other state.
 */
package com.galsario.remote.preference.pad;

import java.util.Observable;
import java.util.Observer;

import com.galsario.remote.session.input.IdleDetector;

class SettingsSessionObserver implements Observer {

    final PreferenceSettings settings;
    SettingsSessionObserver(PreferenceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast requires the observed object to be an IdleDetector; a null state returns before
        // the switch, which would otherwise throw on null.
        IdleDetector.IdleState state = ((IdleDetector)o).getState();
        if (state == null)
            return;
        switch(state) {
            case TIMEOUT:
                settings.finish();
                break;
            default:
                break;
        }
    }
}
