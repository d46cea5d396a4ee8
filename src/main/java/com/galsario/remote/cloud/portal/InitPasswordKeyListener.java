/*
 * Handles key events for the init-password screen. Enter on key up clicks the button only when it
 * is clickable, and any other key up refreshes the button state. It returns false so the view
 * still gets the key.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

class InitPasswordKeyListener implements View.OnKeyListener {

    final InitPasswordActivity activity;

    InitPasswordKeyListener(InitPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			if (activity.initPasswordButton.isClickable()) {
                activity.initPasswordButton.performClick();
			}
		} else if (KeyEvent.ACTION_UP == event.getAction()) {
            activity.updateButtonState();
		}

		return result;
    }
}
