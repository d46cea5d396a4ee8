/*
 * Handles the confirm button of the device-activation result dialog, choosing between leaving the
 * activity and opening initial password setup.
 */
package com.galsario.remote.cloud.portal;

import android.content.DialogInterface;

import com.galsario.remote.api.CloudAccess;

class ActivateDeviceConfirmListener implements DialogInterface.OnClickListener {
	final ActivateDeviceActivity activity;
	ActivateDeviceConfirmListener(ActivateDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With the data flow enabled the result code is ignored and the activity exits; otherwise
		// only code 200 opens initial password setup.
		if (CloudAccess.getInstance(activity.getApplicationContext()).dataFlowEnabled) {
			activity.exitActivity(true, false);
		}
		else {
			if (200 == activity.resultCode) {
				activity.openInitPassword();
			}
			else {
				activity.exitActivity(true, false);
			}
		}
	}
}
