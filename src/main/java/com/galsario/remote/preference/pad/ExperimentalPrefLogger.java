/*
 * Preference change listener for the experimental settings screen that only writes each change to
 * the fragment's debug log, e.g. key "k" set to true logs "<Key:k> Value=true".
 */
package com.galsario.remote.preference.pad;

import com.galsario.remote.preference.PreferenceListAdapter;

class ExperimentalPrefLogger implements
        PreferenceListAdapter.PreferenceChangeListener {

    final FragmentExperimental experimental;
    ExperimentalPrefLogger(FragmentExperimental experimental) {
        this.experimental = experimental;
    }

    @Override
    public void onPreferenceChanged(String key, Object value) {
        FragmentExperimental.log.debug("<Key:"+key+"> Value="+value);
    }

}
