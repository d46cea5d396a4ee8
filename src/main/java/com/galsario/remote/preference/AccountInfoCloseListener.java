/*
 * Click handler that closes its owning account-info screen by calling finish on it.
 */
package com.galsario.remote.preference;

import android.view.View;

class AccountInfoCloseListener implements View.OnClickListener {
    final FragmentAccountInfo owner;

    AccountInfoCloseListener(FragmentAccountInfo owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.finish();
    }
}
