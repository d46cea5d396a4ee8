/*
 * Login observer that logs each status change and posts an UpdateViewRunnable with the new status
 * to the fragment's UI thread. View updates therefore run there, whichever thread reports the
 * change.
 */
package com.galsario.remote.preference;

import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;

class AccountStateListener extends LoginManager.LoginObserver {
    final FragmentGalsarioAccount account;

    AccountStateListener(FragmentGalsarioAccount account) {
        this.account = account;
    }

    @Override
    protected void onStateChanged(LoginManager.LoginSessionState sessionState, LoginState.LoginStatus state) {
        FragmentGalsarioAccount.logger.trace("FragmentGalsarioAccount::onStateChanged " +
                "state:" + state);

        account.runOnUiThread(account.new UpdateViewRunnable(state));
    }
}
