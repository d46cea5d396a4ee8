/*
 * Runnable that asks its owning account-info screen to show its teams each time it runs.
 */
package com.galsario.remote.preference;

class AccountInfoRefresher implements Runnable {
    final FragmentAccountInfo owner;

    AccountInfoRefresher(FragmentAccountInfo accountInfo) {
        this.owner = accountInfo;
    }

    @Override
    public void run() {
        this.owner.showTeams();
    }
}
