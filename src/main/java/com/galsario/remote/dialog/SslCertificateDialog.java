/*
 * Warns about an untrusted TLS certificate. When a certificate chain is supplied, the user can
 * pick any certificate from a spinner and read its subject, issuer, serial, validity dates, and
 * SHA-256 and SHA-1 fingerprints. onCreate builds the view, fills the spinner and shows the first
 * certificate. It adds a go-back button and, for one product policy only, an ignore button. The
 * package's listener classes use the package-visible fields to reveal details, dismiss, or forward
 * the ignore click, and showErrorMessage swaps the warning text by error code.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.DisplayUtils;

public class SslCertificateDialog
		extends
		AlertDialog {

	/**
	 * Caller's handler for the ignore button; CertIgnoreListener skips it when null.
	 */
	DialogInterface.OnClickListener	ignoreListener;
	/**
	 * Package-visible so the listener classes can toggle these views; they remain null when no
	 * certificates were passed.
	 */
	View						certView;
	Spinner						certSpinner;
	TextView					showDetailView;

	private int					errorCode;
	private X509Certificate[]	certificates;

	public SslCertificateDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context);
		setOwnerActivity((Activity) context);
		ignoreListener = listener;
	}

	public SslCertificateDialog(Context context, DialogInterface.OnClickListener listener, X509Certificate[] certs) {
		super(context);
		setOwnerActivity((Activity) context);
		ignoreListener = listener;
		certificates = certs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.ic_dialog_alert_holo_light : android.R.drawable.ic_dialog_alert;
		setIcon(icon);

		this.setMessage(getContext().getString(R.string.ssl_certificate_warning));
		this.setTitle(R.string.ssl_certificate_warning_title);

		if (this.certificates != null) {
			certView = LayoutInflater.from(getContext()).inflate(R.layout.ssl_cert_dialog, null);
			setView(certView);
			showDetailView = (TextView) certView.findViewById(R.id.show_detail);
			certSpinner = (Spinner) certView.findViewById(R.id.cert_spinner);

			showDetailView.setVisibility(View.VISIBLE);
			showDetailView.setOnClickListener(new CertDetailClickListener(this));
			DisplayUtils.applyLinkStyle(showDetailView);
			showCertificateList(certificates);
			// Shows the first certificate straight away; an empty array throws
			// ArrayIndexOutOfBoundsException here.
			showCertificateDetails(certificates[0]);
		}

		this.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.ssl_certificate_goback),
				new CertGoBackListener(this));

		// Only this policy gets the positive ignore button; otherwise the user can only go back.
		if (ProductPolicy.PolicyProvider.isSte()) {
			this.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ssl_certificate_ignore),
					new CertIgnoreListener(this));
		}

		super.onCreate(savedInstanceState);

	}

	/**
	 * Labels each spinner entry with the subject's common name, or the subject's full name when
	 * the CN is empty. The order follows the array, so spinner positions match certificate
	 * indices.
	 */
	private void showCertificateList(X509Certificate[] certs) {
		List<String> certList = new ArrayList<String>();
		for (X509Certificate cert : certs) {
			SslCertificate sslcert = new SslCertificate((X509Certificate) cert);
			if (!TextUtils.isEmpty(sslcert.getIssuedTo().getCName())) {
				certList.add(sslcert.getIssuedTo().getCName());
			} else {
				certList.add(sslcert.getIssuedTo().getUName());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, certList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		certSpinner.setAdapter(adapter);
		certSpinner.setOnItemSelectedListener(new CertSpinnerListener(this, certs));
	}

	void showCertificateDetails(X509Certificate cert) {
		SslCertificate sslcert = new SslCertificate((X509Certificate) cert);

		TextView issuedToView = (TextView) certView.findViewById(R.id.issued_to);
		TextView serialNumberView = (TextView) certView.findViewById(R.id.serial_number);
		TextView issuedByView = (TextView) certView.findViewById(R.id.issued_by);
		TextView issuedOnView = (TextView) certView.findViewById(R.id.issued_on);
		TextView expiresOnView = (TextView) certView.findViewById(R.id.expires_on);
		TextView sha256SignatureView = (TextView) certView.findViewById(R.id.fingerprint_sha256);
		TextView sha1SignatureView = (TextView) certView.findViewById(R.id.fingerprint_sha1);

		String issuedTo = sslcert.getIssuedTo().getCName();
		// BigInteger.toByteArray is two's-complement and may add a leading zero byte, e.g. serial
		// 128 is shown as 00:80.
		String serialNumber = toHexString(cert.getSerialNumber().toByteArray(), ':');
		String issuedBy = sslcert.getIssuedBy().getCName();
		// Fixed day/month/year pattern using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String issuedOn = sdf.format(sslcert.getValidNotBeforeDate());
		String expiresOn = sdf.format(sslcert.getValidNotAfterDate());
		String sha256Signature = computeFingerprint(cert, "SHA256");
		String sha1Signature = computeFingerprint(cert, "SHA1");

		issuedToView.setText(issuedTo);
		serialNumberView.setText(serialNumber);
		issuedByView.setText(issuedBy);
		issuedOnView.setText(issuedOn);
		expiresOnView.setText(expiresOn);
		sha256SignatureView.setText(sha256Signature);
		sha1SignatureView.setText(sha1Signature);
	}

	/**
	 * Null details leave the current message unchanged. Code 12 selects not-yet-valid and 10
	 * selects expired; any other code, including a missing key read as 0, gets the generic
	 * warning.
	 */
	public final void showErrorMessage(Bundle details) {
		if (details == null)
			return;
		errorCode = details.getInt("CERT_ERR_CODE");
		int msg = 0;
		switch (errorCode) {
			case 12:
				msg = R.string.ssl_certificate_not_yet_valid;
				break;
			case 10:
				msg = R.string.ssl_certificate_expired;
				break;

			default:
				msg = R.string.ssl_certificate_warning;
		}
		this.setMessage(getContext().getString(msg));
	}

	/**
	 * Writes each byte as two uppercase hex digits with the separator between them and none
	 * trailing, e.g. {0x0A, 0xFF} with ':' gives 0A:FF; an empty array gives "".
	 */
	private String toHexString(byte[] bytes, char separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(String.format("%02X", bytes[i]));
			if (i != (bytes.length - 1)) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	/**
	 * Hashes the certificate's DER encoding. A null certificate, an encoding failure or an unknown
	 * algorithm name each return an empty string instead of throwing.
	 */
	private String computeFingerprint(X509Certificate cert, String algorithm) {
		String fingerprint = "";
		try {
			if (cert == null) {
				return fingerprint;
			}
			byte[] encodedCert = cert.getEncoded();
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] sha1 = md.digest(encodedCert);
			fingerprint = toHexString(sha1, ' ');
		} catch (CertificateEncodingException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return fingerprint;
	}
}
