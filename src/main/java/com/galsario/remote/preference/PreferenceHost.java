package com.galsario.remote.preference;

/**
 * Owner of the general settings screen, handed to its preference change listeners.
 */
interface PreferenceHost {
}
