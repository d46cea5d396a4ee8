/*
 * Dialog cancel listener that keeps a reference to a FragmentAccountInfo and does nothing when the
 * dialog is cancelled.
 */
package com.galsario.remote.preference.pad;

import android.content.DialogInterface;

class AccountInfoCancelListener implements DialogInterface.OnCancelListener {
	final FragmentAccountInfo accountInfo;
	AccountInfoCancelListener(FragmentAccountInfo accountinfo) {
		this.accountInfo = accountinfo;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
