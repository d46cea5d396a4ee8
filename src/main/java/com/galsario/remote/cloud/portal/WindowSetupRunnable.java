/*
 * When run, applies DisplayUtils' window setup to the login activity's current window.
 */
package com.galsario.remote.cloud.portal;

import com.galsario.remote.utils.DisplayUtils;

class WindowSetupRunnable  implements Runnable {
    final OOBELoginActivity activity;

    WindowSetupRunnable(OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DisplayUtils.setupWindow(activity.getWindow());
    }
}
