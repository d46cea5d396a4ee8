/*
 * Applies a boolean preference change directly to SessionContext's software mode, then accepts the
 * change; a non-Boolean value throws ClassCastException at the cast.
 */
package com.galsario.remote.preference;

import android.preference.Preference;

import com.galsario.remote.SessionContext;

class SessionContextListener implements Preference.OnPreferenceChangeListener {
    final PreferenceHost owner;

    SessionContextListener(PreferenceHost owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SessionContext.setSoftwareMode(((Boolean) newValue).booleanValue());
        return true;
    }
}
