/*
 * Cancelable login-error alert whose message and title are chosen in onCreate by whether the app
 * is the enterprise build. Its single OK button dismisses it through LoginErrorOkListener.
 */
package com.galsario.remote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.soliton.securedesktop.client.R;

import com.galsario.remote.utils.AppConfig;

public class LoginErrorDialog extends AlertDialog {

	private int	errorCode;

	public LoginErrorDialog(Context context, int id) {
		super(context);
		errorCode = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The generic login error text is the default; the enterprise build uses the network-error
		// text instead.
		int msgId = R.string.oobe_login_diag_err_text;

		if (AppConfig.isEnterprise()) {
			msgId = R.string.oobe_login_diag_network_err_text;
		}

		if (AppConfig.isEnterprise()) {
			this.setTitle(R.string.cloud_access_timeout_title);
		} else {
			this.setTitle(R.string.oobe_logintimeout_diag_title);
		}

		this.setMessage(getContext().getString(msgId));
		this.setCancelable(true);

		this.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.ok_button), new LoginErrorOkListener(this));

		super.onCreate(savedInstanceState);
	}
}
