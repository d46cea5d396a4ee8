/*
 * Click handler that starts a login through the accountManager held statically by
 * FragmentGalsarioAccount; the clicked view plays no part.
 */
package com.galsario.remote.preference;

import android.view.View;

class AccountActionListener implements View.OnClickListener {
    final FragmentGalsarioAccount fragment;

    AccountActionListener(FragmentGalsarioAccount fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentGalsarioAccount.accountManager.login();
    }
}
