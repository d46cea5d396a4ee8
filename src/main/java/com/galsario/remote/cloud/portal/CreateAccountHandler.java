/*
 * Runs account-creation messages on the handler's thread, after the ProgressHandler base has
 * processed each one.
 */
package com.galsario.remote.cloud.portal;

import android.os.Bundle;
import android.os.Message;

import com.galsario.remote.bean.SessionInfo;
import com.galsario.remote.connect.ProgressHandler;
import com.galsario.remote.utils.NetworkUtils;

class CreateAccountHandler extends ProgressHandler {
	final CreateAccountActivity activity;
	CreateAccountHandler(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Message 4 updates the view from a session status, 1 starts the request or shows dialog 1
		// when offline, and 2 stops the session manager.
		switch(msg.what) {
		case 4:
			Bundle bundle = msg.getData();
			// The key must match the canonical class name that CreateAccountSessionListener uses
			// when it fills the Bundle.
			SessionInfo ss = (SessionInfo) bundle.getSerializable(SessionInfo.class.getCanonicalName());
			activity.handleViewUpdate(ss);
			break;
		case 1:
			if (NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
				activity.requestCreateAccount();
			}
			else {
				activity.showDialog(1);
			}
			break;
		case 2:
			activity.sessionManager.stop();
			break;
		}
	}
}
