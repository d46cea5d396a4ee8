package com.galsario.remote;

/**
 * Wraps loginIfNeeded() so it can be posted to a Handler.
 */
class MainActivityCallTask implements Runnable {

    final MainActivity activity;

    MainActivityCallTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.loginIfNeeded();
    }
}
