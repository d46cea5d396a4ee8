/*
 * Marker interface: an Adapter type for profiles that adds no members.
 */
package com.galsario.remote.xpad.bar;

import android.widget.Adapter;

public interface ProfileAdapter extends Adapter {
}
