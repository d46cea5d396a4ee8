/*
 * Dialog button handler that dismisses the dialog and, only when the proxy info singleton reports
 * enabled, also finishes the login activity.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

import com.galsario.remote.soliton.SsgProxyInfo;

class STELoginFinishListener implements DialogInterface.OnClickListener {
    final STELoginActivity activity;

    STELoginFinishListener(final STELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        if (SsgProxyInfo.getInstance().isEnabled()) {
            activity.finish();
        }
    }
}
