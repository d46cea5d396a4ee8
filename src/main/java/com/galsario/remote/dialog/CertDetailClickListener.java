/*
 * Reveals the certificate dialog's detail layout and spinner when the show-detail link is clicked,
 * then hides the link, using views the dialog caches in onCreate.
 */
package com.galsario.remote.dialog;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class CertDetailClickListener implements View.OnClickListener {
	final SslCertificateDialog	dialog;

	CertDetailClickListener(SslCertificateDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.certView.findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);
		dialog.certSpinner.setVisibility(View.VISIBLE);
		dialog.showDetailView.setVisibility(View.GONE);
	}
}
