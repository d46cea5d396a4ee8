/*
 * Marks the email field valid when its trimmed text is non-empty, stores the result in emailValid
 * and asks the login activity to refresh its sign-in button.
 */
package com.galsario.remote.cloud.portal;

import android.widget.EditText;

import com.galsario.remote.state.TextValidator;

class UserNameValidator extends TextValidator<String> {
    final OOBELoginActivity activity;

    UserNameValidator(OOBELoginActivity activity, EditText control) {
        super(control);
        this.activity = activity;
    }

    @Override
    protected boolean isValid(String value) {
        // Only emptiness is checked here; " a " trims to "a", length 1, and passes.
        return value.trim().length() > 0;
    }

    @Override
    protected void onValidChanged(boolean validity) {
        activity.emailValid = validity;
        activity.updateSignInButton();
    }
}
