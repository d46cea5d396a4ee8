/*
 * Change callback that accepts every new value by returning true, without acting on it or reading
 * its owner.
 */
package com.galsario.remote.preference;

import android.preference.Preference;

class NoOpChangeListener implements Preference.OnPreferenceChangeListener {
    final PreferenceHost owner;

    NoOpChangeListener(PreferenceHost owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
