/*
 * Click handler that asks the account screen to show dialog 100, regardless of which view was
 * clicked.
 */
package com.galsario.remote.preference;

import android.view.View;

class AccountShowDialogListener implements View.OnClickListener {
    final FragmentGalsarioAccount fragment;

    AccountShowDialogListener(FragmentGalsarioAccount fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showDialog(100);
    }
}
