/*
 * Runnable that applies DisplayUtils window setup to the login activity's window whenever it is
 * run.
 */
package com.galsario.remote.cloud.portal;

import com.galsario.remote.utils.DisplayUtils;

class STELoginWindowTask implements Runnable {
    final STELoginActivity activity;

    STELoginWindowTask(final STELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DisplayUtils.setupWindow(activity.getWindow());
    }
}
