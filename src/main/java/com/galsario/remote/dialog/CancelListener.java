/*
 * Forwards a cancel of the credential dialog to that dialog's handler as message 105, with no data
 * attached.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;

class CancelListener  implements DialogInterface.OnCancelListener {
	
	final CredentialDialog owner;

	CancelListener(final CredentialDialog owner) {
		this.owner = owner;
	}

  @Override
  public void onCancel(DialogInterface dialog)
  {
	  owner.handler.obtainMessage(105).sendToTarget();
  }

}
