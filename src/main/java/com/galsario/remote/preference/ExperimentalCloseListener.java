/*
 * Click handler that closes its owning experimental-settings screen by calling finish on it.
 */
package com.galsario.remote.preference;

import android.view.View;

class ExperimentalCloseListener implements View.OnClickListener {
    final FragmentExperimental owner;

    ExperimentalCloseListener(FragmentExperimental owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.finish();
    }
}
