/*
 * Handles the certificate dialog's ignore button: marks the CloudAccess instance ready, then
 * forwards the click to the caller's listener if one was supplied.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;

import com.galsario.remote.api.CloudAccess;

class CertIgnoreListener implements DialogInterface.OnClickListener {
	final SslCertificateDialog	dialog;

	CertIgnoreListener(SslCertificateDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		CloudAccess.getInstance(dialog.getContext()).setReady(true);
		if (this.dialog.ignoreListener != null)
			this.dialog.ignoreListener.onClick(d, which);
	}
}
