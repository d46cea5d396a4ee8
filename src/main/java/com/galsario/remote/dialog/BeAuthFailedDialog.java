/*
 * Shows a non-cancelable alert whose title is chosen by product policy, with a fixed error message
 * and one positive button labelled for logout. The title, message and button are all set in
 * onCreate, and the dialog registers itself as the button's click handler.
 */
package com.galsario.remote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.soliton.securedesktop.client.R;

import com.galsario.remote.policy.ProductPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeAuthFailedDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final static Logger	logger	= LoggerFactory.getLogger("ST-Main");

	public BeAuthFailedDialog(Context context) {
		super(context);
		// The cast requires an Activity context; any other Context type throws ClassCastException
		// here.
		setOwnerActivity((Activity) context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.trace("BEAuthFailedDialog::onCreate-");

		if (ProductPolicy.PolicyProvider.isSte()) {
			this.setTitle(R.string.cloud_access_timeout_title);
		} else {
			this.setTitle(R.string.oobe_logintimeout_diag_title);
		}

		this.setMessage(getContext().getString(R.string.api_err_diag_desc));
		this.setCancelable(false);

		this.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.oobe_logout_button), this);

		// Runs after the setters so the alert is built with the title, message and button already
		// in place.
		super.onCreate(savedInstanceState);
		logger.trace("BEAuthFailedDialog::onCreate-");

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
