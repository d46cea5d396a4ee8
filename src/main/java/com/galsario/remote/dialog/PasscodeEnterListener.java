/*
 * Presses the positive button of a PasswordDialog when Enter goes down in its field, returning
 * whether a click listener ran; other keys pass through.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class PasscodeEnterListener implements View.OnKeyListener {
	
	final PasswordDialog owner;

	PasscodeEnterListener(final PasswordDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                return owner.getButton(DialogInterface.BUTTON_POSITIVE).performClick() ;
        }
        return false ;
	}

}
