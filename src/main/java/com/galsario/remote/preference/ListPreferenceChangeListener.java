/*
 * Change callback that StatusListPreference installs on itself: it refreshes the owner's status
 * text from the new value and returns true, so the change is accepted.
 */
package com.galsario.remote.preference;

import android.preference.Preference;

class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    final StatusListPreference owner;

    ListPreferenceChangeListener(StatusListPreference owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        StatusListPreference.log.trace("STListPreference::onPreferenceChange");
        this.owner.updateStatus(newValue.toString());
        return true;
    }
}
