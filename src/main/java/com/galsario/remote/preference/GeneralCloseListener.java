/*
 * Click handler that closes its owning general-settings screen by calling finish on it.
 */
package com.galsario.remote.preference;

import android.view.View;

class GeneralCloseListener implements View.OnClickListener {
    final FragmentGeneral owner;

    GeneralCloseListener(FragmentGeneral owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.finish();
    }
}
