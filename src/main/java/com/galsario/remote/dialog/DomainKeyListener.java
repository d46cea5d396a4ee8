/*
 * When Enter is released in the domain field, submits the credential dialog if the user name is
 * non-blank; otherwise it moves focus to the user field and consumes the key.
 */
package com.galsario.remote.dialog;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

class DomainKeyListener implements View.OnKeyListener {
	
	final CredentialDialog owner;

	DomainKeyListener(final CredentialDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean result = false;
    if ((event.getAction() == KeyEvent.ACTION_UP)
        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
      if (!TextUtils.isEmpty(owner.userText.getText().toString().trim())) {
        owner.positiveButton.performClick();
      } else {
        owner.userText.requestFocus () ;
        result = true;
      }
    }
    return result;
  }
}
