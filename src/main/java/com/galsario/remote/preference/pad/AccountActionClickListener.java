/*
 * On each click, starts a login through the account manager held statically by the account
 * fragment class; the stored fragment instance is not used for this.
 */
package com.galsario.remote.preference.pad;

import android.view.View;

class AccountActionClickListener implements View.OnClickListener {

    final FragmentGalsarioAccount galsarioAccount;
    AccountActionClickListener(FragmentGalsarioAccount galsarioAccount) {
        this.galsarioAccount = galsarioAccount;
    }

    @Override
    public void onClick(View view) {
        FragmentGalsarioAccount.accountManager.login();
    }
}
