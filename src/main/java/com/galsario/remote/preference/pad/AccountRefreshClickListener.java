/*
 * On each click, delegates to the account fragment's showClearOscDialog; the listener holds only
 * the fragment reference and does nothing else.
 */
package com.galsario.remote.preference.pad;

import android.view.View;

class AccountRefreshClickListener implements View.OnClickListener {

    final FragmentGalsarioAccount galsarioAccount;

    AccountRefreshClickListener(FragmentGalsarioAccount galsarioAccount) {
        this.galsarioAccount = galsarioAccount;
    }

    @Override
    public void onClick(View v) {
        galsarioAccount.showClearOscDialog();
    }
}
