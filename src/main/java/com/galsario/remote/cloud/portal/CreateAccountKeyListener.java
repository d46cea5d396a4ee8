/*
 * On Enter released in the password confirm field, submits the form or moves focus to the email
 * field; any other key release revalidates the inputs.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class CreateAccountKeyListener implements View.OnKeyListener {
	final CreateAccountActivity activity;
	CreateAccountKeyListener(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v.getId() == R.id.password_confirm && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {  
			// If the create button is not clickable, Enter moves focus to the email field instead
			// of submitting.
			if (activity.createButton.isClickable()) {
				activity.createButton.performClick();
			}
			else {
				activity.emailText.requestFocus();
			}
		}
		else if (KeyEvent.ACTION_UP == event.getAction()) {
			activity.validateInputs();
		}
		// Returning false leaves the event unconsumed, so the view still handles the key normally.
		return false;
	}
}
