/*
 * Forwards a boolean preference change to native code as option 12, sending 1 for true and 0 for
 * false, then accepts the change.
 */
package com.galsario.remote.preference;

import android.preference.Preference;

import com.galsario.remote.JNILib;

class NativeOptionListener implements Preference.OnPreferenceChangeListener {
    final PreferenceHost owner;

    NativeOptionListener(PreferenceHost owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast requires a Boolean value; any other type throws ClassCastException before
        // native code is reached.
        JNILib.nativeSetOption(12, ((Boolean) newValue).booleanValue() ? 1 : 0);
        return true;
    }
}
