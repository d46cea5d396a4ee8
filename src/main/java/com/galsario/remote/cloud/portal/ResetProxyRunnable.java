/*
 * Posted by ResetPwdActivity for the proxy-settings state: it closes the progress dialog, ignoring
 * the error if none is showing, and opens dialog 17 with TYPE 1.
 */
package com.galsario.remote.cloud.portal;

import android.os.Bundle;

class ResetProxyRunnable implements Runnable {
    final ResetPwdActivity activity;

    ResetProxyRunnable(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.dismissDialog(0);
        } catch (Exception e) {
        }

        Bundle args = new Bundle();
        args.putInt("TYPE", 1);
        activity.showDialog(17, args);
    }
}
