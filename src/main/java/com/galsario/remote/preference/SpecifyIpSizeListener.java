/*
 * Reacts to IpListAdapter size changes by logging the size and showing addedTitle only while the
 * list is non-empty, using GONE at size 0.
 */
package com.galsario.remote.preference;

import android.view.View;

class SpecifyIpSizeListener implements IpListAdapter.OnSizeChangeListener {
    final FragmentSpecifyIP fragment;

    SpecifyIpSizeListener(FragmentSpecifyIP fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSizeChanged(int size) {
        FragmentSpecifyIP.LOG.trace("FragmentSpecifyIP::onSizeChange size:" + size);
        // addedTitle may still be null, so it is checked first.
        if (fragment.addedTitle != null) {
            fragment.addedTitle.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
