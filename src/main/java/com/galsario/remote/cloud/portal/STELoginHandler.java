/*
 * Dispatches STELoginActivity's login messages on the handler's thread after the ProgressHandler
 * base handles them. Message 1 starts a login, 2 cancels it, 3 resets the login state, 4 forwards
 * state changes and 5 shows the result in a dialog. Logout and cancel paths finish the activity
 * when SsgProxyInfo is enabled.
 */
package com.galsario.remote.cloud.portal;

import android.os.Bundle;
import android.os.Message;

import jp.co.soliton.securedesktop.client.R;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.connect.ProgressHandler;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.soliton.SsgProxyInfo;
import com.galsario.remote.utils.NetworkUtils;

class STELoginHandler extends ProgressHandler {
	final STELoginActivity activity;
	STELoginHandler(STELoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4:
			Bundle bundle = msg.getData();
			// The Bundle is passed through unchanged; its contents are read by
			// onLoginStateChanged.
			activity.onLoginStateChanged(bundle);
			break;
		case 1:
            {
            	// Both caches are cleared before any check, so even a rejected or skipped login
            	// leaves them empty.
            	FeatureChecker.getInstance().clearFeatureList();
            	DeviceInfoCache.getInstance().clear();
            	// Verify url set here
                if (ProductPolicy.PolicyProvider.isSte() && !activity.isUrlValid()) {
                	// With isSte, an invalid URL shows dialog 13 and no login starts.
                	activity.showDialog(13);
                }
                else if (ProductPolicy.PolicyProvider.isSte() && activity.isStbUrl()) {
                	// no login is started for this url
                }
                else if (NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
                	// doLogin runs only from ST_LOGOUT, so message 1 arriving while a login is in
                	// progress or done is ignored.
                	if (activity.loginService.getState().isStatus(LoginState.LoginStatus.ST_LOGOUT)) {
                		activity.doLogin();
                	}
                }
                else {
                	// Offline: firstLaunch is cleared and dialog 1 gets the network error text
                	// under the "message" key; a failure to show it is swallowed.
                	activity.firstLaunch = false;
                	Bundle b = new Bundle();
                	b.putString("message", activity.getString(R.string.oobe_login_diag_network_err_text));
                	try {
                		activity.showDialog(1, b);
                	}
                	catch (Exception e) {}
                }
             }
			break;
		case 3:
			activity.resetLoginState(false);
			break;
		case 2:
			activity.loginService.cancelLogin();
			// After cancelling, the activity finishes only when SsgProxyInfo is enabled.
			if (SsgProxyInfo.getInstance().isEnabled() == true) {
				activity.finish();
			}
			break;
		case 5:
			// With the data flow enabled, it returns before touching dialog 0 or login enablement,
			// so the result is not shown.
			if (CloudAccess.getInstance(activity.getApplicationContext()).dataFlowEnabled) {
				return;
			}
			try {
				activity.dismissDialog(0);
			}
			catch (Exception e) {}
			activity.setLoginEnabled(true);
			// Codes 200 and 202 share dialog 12; every other code, for example 401, shows dialog
			// 11.
			if ((200 == activity.errorCode) || (202 == activity.errorCode)) {
				activity.showDialog(12);
			}
			else {
				activity.showDialog(11);
			}
			break;
		}
	}
}
