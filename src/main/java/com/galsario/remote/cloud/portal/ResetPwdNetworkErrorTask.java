/*
 * Runnable that closes dialog 0, ignoring any failure if it is not showing, then shows dialog 2
 * instead.
 */
package com.galsario.remote.cloud.portal;

class ResetPwdNetworkErrorTask implements Runnable {
	final ResetPwdActivity activity;
	ResetPwdNetworkErrorTask(ResetPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.dismissDialog(0);
		}
		catch (Exception e) {
		}
		activity.showDialog(2);
	}
}
