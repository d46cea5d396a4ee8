/*
 * Marks the password field valid when its trimmed text is non-empty and reports each change to the
 * login activity, which refreshes the sign-in button.
 */
package com.galsario.remote.cloud.portal;

import android.widget.EditText;

import com.galsario.remote.state.TextValidator;

class PasswordValidator extends TextValidator<String> {
    final OOBELoginActivity activity;

    PasswordValidator(OOBELoginActivity activity, EditText control) {
        super(control);
        this.activity = activity;
    }

    @Override
    protected boolean isValid(String value) {
        // Whitespace is trimmed first, so "   " has length 0 and counts as empty.
        return value.trim().length() > 0;
    }

    @Override
    protected void onValidChanged(boolean validity) {
        activity.passwordValid = validity;
        activity.updateSignInButton();
    }
}
