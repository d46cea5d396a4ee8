/*
 * Click handler that closes the account screen by calling finish on FragmentGalsarioAccount,
 * whatever view was clicked.
 */
package com.galsario.remote.preference;

import android.view.View;

class AccountCloseListener implements View.OnClickListener {
    final FragmentGalsarioAccount fragment;

    AccountCloseListener(FragmentGalsarioAccount fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finish();
    }
}
