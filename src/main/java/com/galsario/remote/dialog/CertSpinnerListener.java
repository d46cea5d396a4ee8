/*
 * Links the certificate spinner to the detail view: picking entry N shows the Nth certificate of
 * the array the spinner labels were built from, so positions and indices line up one to one.
 */
package com.galsario.remote.dialog;

import android.view.View;
import android.widget.AdapterView;

import java.security.cert.X509Certificate;

class CertSpinnerListener implements AdapterView.OnItemSelectedListener {
	final SslCertificateDialog	dialog;
	final X509Certificate[]		certificates;

	CertSpinnerListener(SslCertificateDialog d, X509Certificate[] cert) {
		this.dialog = d;
		this.certificates = cert;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
		X509Certificate cert = certificates[position];
		this.dialog.showCertificateDetails(cert);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
