package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

/**
 * Dialog click handler for the activation activity that leaves it only for a band of result codes.
 */
class ActivateDeviceRetryListener implements DialogInterface.OnClickListener {
	final ActivateDeviceActivity activity;
	ActivateDeviceRetryListener(ActivateDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The range is 402 through 423 inclusive; 401 or 424 leaves the activity open and nothing
		// happens.
		if ((activity.resultCode > 401) && (activity.resultCode <= 423)) {
			activity.exitActivity(false, false);
		}
	}
}
