/*
 * Key listener for the login fields that turns an Enter key release into a sign-in click when both
 * the email and password flags are valid. Otherwise it moves focus to the email field, but only if
 * the email is the invalid one.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

class STELoginEnterKeyListener implements View.OnKeyListener {

    final STELoginActivity activity;

    STELoginEnterKeyListener(STELoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key release is handled, so one Enter press clicks once; returning true consumes
        // it, while other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
            // if data is still valid
            if (activity.passwordValid && activity.emailValid) {
                activity.signInButton.performClick();
            } else {
                if (!activity.emailValid) {
                    activity.emailEditText.requestFocus();
                }
            }
            return true;
        }


        return false;
    }

}
