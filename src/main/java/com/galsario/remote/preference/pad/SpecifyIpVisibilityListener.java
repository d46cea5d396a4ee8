/*
 * Listens for size changes from the IP list adapter and shows the addedTitle view only while the
 * list has at least one entry.
 */
package com.galsario.remote.preference.pad;

import android.view.View;

import com.galsario.remote.preference.IpListAdapter;

class SpecifyIpVisibilityListener implements IpListAdapter.OnSizeChangeListener {

    final FragmentSpecifyIP specifyIp;
    SpecifyIpVisibilityListener(FragmentSpecifyIP specifyIp) {
        this.specifyIp = specifyIp;
    }

    @Override
    public void onSizeChanged(int size) {
        // A null addedTitle makes the change a no-op; size 0 hides the title with GONE, so it
        // takes no layout space.
        if (specifyIp.addedTitle != null) {
            specifyIp.addedTitle.setVisibility((size > 0) ? View.VISIBLE : View.GONE);
        }
    }
}
