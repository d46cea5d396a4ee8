/*
 * Change callback for the experimental screen that only logs each changed key and value at debug
 * level; it stores and applies nothing.
 */
package com.galsario.remote.preference;

class ExperimentalPrefsListener implements PreferenceListAdapter.PreferenceChangeListener {
    final FragmentExperimental owner;

    ExperimentalPrefsListener(FragmentExperimental owner) {
        this.owner = owner;
    }

    @Override
    public void onPreferenceChanged(String key, Object value) {
        FragmentExperimental.LOG.debug("key:{}, value:{}", key, value);
    }
}
