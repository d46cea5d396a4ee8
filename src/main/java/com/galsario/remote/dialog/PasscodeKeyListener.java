/*
 * When Enter goes down in the passcode field, clicks OK, which copies the passcode and posts its
 * submission; any other key is left unhandled.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class PasscodeKeyListener implements View.OnKeyListener {
	
	final PasscodeDialog owner;

	PasscodeKeyListener(final PasscodeDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
      if ((event.getAction() == KeyEvent.ACTION_DOWN)
                  && (keyCode == KeyEvent.KEYCODE_ENTER)) {
        return owner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      }
            return false;
	}
}
