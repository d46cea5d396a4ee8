package com.galsario.remote.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shared by the user, password and domain fields; every edit re-checks the submit button.
 */
class CredentialTextWatcher implements TextWatcher {

    final CredentialDialog owner;

    CredentialTextWatcher(final CredentialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.updateSubmitState();
    }
}
