/*
 * Runnable whose run simply rebuilds the team table of the account info fragment it holds, keeping
 * no other state.
 */
package com.galsario.remote.preference.pad;

class AccountInfoRefresher implements Runnable {

    final FragmentAccountInfo accountInfo;
    AccountInfoRefresher(FragmentAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public void run() {
        accountInfo.populateTeamTable();
    }
}
