/*
 * Wraps starting a login on the activity reached through a CertAliasCallback in a Runnable, so it
 * can be posted later.
 */
package com.galsario.remote.cloud.portal;

class CertAliasLoginRunnable implements Runnable {
	final CertAliasCallback activity;
	CertAliasLoginRunnable(CertAliasCallback activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.activity.doLogin();
	}
}
