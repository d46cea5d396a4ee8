/*
 * Handles the go-back button by dismissing the SslCertificateDialog it was built with, not the
 * interface passed to onClick.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;

class CertGoBackListener implements DialogInterface.OnClickListener {
	final SslCertificateDialog	dialog;

	CertGoBackListener(SslCertificateDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
