/*
 * Runnable that calls broadcastOfflineMode(true) on the owning MainActivity when a Handler runs
 * it.
 */
package com.galsario.remote;

class LoadingStartTask implements Runnable {

    final MainActivity activity;

    LoadingStartTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {

        activity.broadcastOfflineMode(true);
    }
}
