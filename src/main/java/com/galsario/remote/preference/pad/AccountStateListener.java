/*
 * Login observer for the account fragment that logs each login status change and hands the status
 * to the fragment's LoginStateRunnable.
 */
package com.galsario.remote.preference.pad;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;

class AccountStateListener extends LoginManager.LoginObserver {

    final FragmentGalsarioAccount galsarioAccount;
    AccountStateListener(FragmentGalsarioAccount galsarioAccount) {
        this.galsarioAccount = galsarioAccount;
    }

    @Override
    protected void onStateChanged(LoginManager.LoginSessionState sessionState,
            LoginState.LoginStatus state) {
        FragmentGalsarioAccount.logger.trace("state:"+state);
        // The update is posted with runOnUiThread because the callback may not arrive on the main
        // thread; only the login status is passed on, not the session state.
        galsarioAccount.getActivity().runOnUiThread(galsarioAccount.new LoginStateRunnable(state));
    }

}
