/*
 * Click handler that closes the specify-IP screen by calling finish on FragmentSpecifyIP, whatever
 * view was clicked.
 */
package com.galsario.remote.preference;

import android.view.View;

class SpecifyIpCancelListener implements View.OnClickListener {
    final FragmentSpecifyIP fragment;

    SpecifyIpCancelListener(FragmentSpecifyIP fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finish();
    }
}
