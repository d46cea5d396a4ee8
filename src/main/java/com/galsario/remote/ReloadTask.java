/*
 * Runnable bound to a MainActivity.RefreshScheduler. It starts the login flow for the scheduler's
 * activity through AppConfig.launchLogin with both flags false.
 */
package com.galsario.remote;

import com.galsario.remote.utils.AppConfig;

class ReloadTask implements Runnable{

    final MainActivity.RefreshScheduler owner;

    ReloadTask(MainActivity.RefreshScheduler owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        AppConfig.launchLogin(owner.activity, false, false);
    }
}
