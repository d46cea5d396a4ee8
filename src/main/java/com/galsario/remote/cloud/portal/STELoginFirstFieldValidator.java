/*
 * Validator for the first login field that counts text as valid when it has any non-whitespace
 * character, so "  " is invalid. Each change in validity is stored in urlValid and refreshes the
 * sign-in button.
 */
package com.galsario.remote.cloud.portal;

import android.widget.EditText;

import com.galsario.remote.state.TextValidator;

class STELoginFirstFieldValidator extends TextValidator<String> {

    final STELoginActivity activity;

    STELoginFirstFieldValidator(STELoginActivity activity, EditText editText) {
        super(editText);
        this.activity = activity;
    }


    @Override
    protected boolean isValid(String string) {
        return string.trim().length() > 0;
    }

    @Override
    protected void onValidChanged(boolean valid) {
        activity.urlValid = valid;
        activity.updateSignInButton();
    }

}
