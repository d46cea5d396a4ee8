/*
 * Logs out from a dialog button: dismisses it, clears firstLaunch, re-enables login, calls logout
 * and, when SsgProxyInfo is enabled, finishes the activity, matching the cancel path in
 * STELoginHandler.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

import com.galsario.remote.soliton.SsgProxyInfo;

class STELoginLogoutListener implements DialogInterface.OnClickListener {
	final STELoginActivity activity;
	STELoginLogoutListener(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
        activity.firstLaunch = false;
        activity.setLoginEnabled(true);
        activity.loginService.logout();
        if (SsgProxyInfo.getInstance().isEnabled() == true) {
            activity.finish();
        }
	}

}
