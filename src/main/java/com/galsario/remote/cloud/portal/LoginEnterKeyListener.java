/*
 * Key handler for the login form: releasing Enter signs in when both fields are valid, otherwise
 * sends focus to the email field if that one is invalid.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyListener  implements View.OnKeyListener {
    final OOBELoginActivity activity;

    LoginEnterKeyListener(OOBELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.ACTION_UP == event.getAction())) {
            if (activity.passwordValid && activity.emailValid) {
                activity.signInButton.performClick();
            } else {
                // With a valid email and an invalid password nothing happens, yet the Enter
                // release is still consumed.
                if (false == activity.emailValid)
                    activity.emailText.requestFocus();
            }
            return true;
        }
        return false;
    }
}
