/*
 * Dialog button handler that calls the activity's clearSavedPwdOnce and then finishes the activity
 * only when the proxy info singleton is enabled; the dialog is not dismissed here.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

import com.galsario.remote.soliton.SsgProxyInfo;

class STELoginRetryListener implements DialogInterface.OnClickListener {
    final STELoginActivity activity;

    STELoginRetryListener(final STELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.clearSavedPwdOnce();
        if (SsgProxyInfo.getInstance().isEnabled()) {
            activity.finish();
        }
    }
}
