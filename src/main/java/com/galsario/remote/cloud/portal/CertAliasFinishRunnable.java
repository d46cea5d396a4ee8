/*
 * Wraps finishing the activity reached through a CertAliasCallback in a Runnable, so it can be
 * posted to run later.
 */
package com.galsario.remote.cloud.portal;

class CertAliasFinishRunnable implements Runnable {
	final CertAliasCallback activity;
	CertAliasFinishRunnable(CertAliasCallback activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.activity.finish();
	}
}
