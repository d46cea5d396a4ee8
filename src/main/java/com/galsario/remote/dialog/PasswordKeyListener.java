/*
 * On Enter release in the password field, moves focus to the domain field if that row is visible.
 * Otherwise it submits when the user name is non-blank, or sends focus back to the user field.
 */
package com.galsario.remote.dialog;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

class PasswordKeyListener implements View.OnKeyListener {
	
	final CredentialDialog owner;

	PasswordKeyListener(final CredentialDialog owner) {
		this.owner = owner;
	}
	
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean result = false;
    if ((event.getAction() == KeyEvent.ACTION_UP)
        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
      // isShown is false while DomainSwitchListener keeps the row GONE.
      if(owner.domainContainer.isShown()) {
        owner.domainText.requestFocus () ;
        result = true;
      } else if (!TextUtils.isEmpty(owner.userText.getText().toString().trim())) {
        owner.positiveButton.performClick();
      } else {
        owner.userText.requestFocus () ;
        result = true;
      }
    }
    return result;
  }
}
