/*
 * Click handler for a view in the login help fragment; it dismisses that fragment.
 */
package com.galsario.remote.cloud.portal;

import android.view.View;

class STELoginDismissListener implements View.OnClickListener {
    final STELoginActivity.AlertHelpFragment fragment;

    STELoginDismissListener(final STELoginActivity.AlertHelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.dismiss();
    }
}
