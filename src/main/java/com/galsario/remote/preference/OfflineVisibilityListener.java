/*
 * On any change of its preference, sends a broadcast through the stored context with the action
 * string SP_KEY_SHOW_OFFLINE, then accepts the change.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

class OfflineVisibilityListener implements Preference.OnPreferenceChangeListener {
    final PreferenceHost fragment;
    final Context context;

    OfflineVisibilityListener(PreferenceHost fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Intent intent = new Intent("SP_KEY_SHOW_OFFLINE");
        // The broadcast carries no extras, and Android calls this listener before the new value is
        // persisted, so a receiver that reads the preference immediately may still see the old
        // value.
        this.context.sendBroadcast(intent);
        return true;
    }
}
