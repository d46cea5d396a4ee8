/*
 * Text watcher that runs the activity's createRunnable after each edit, so CreateAccountActivity
 * checks its inputs again; the other callbacks are empty.
 */
package com.galsario.remote.cloud.portal;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-validates the inputs after any field change.
 */
class CreateAccountTextWatcher implements TextWatcher {
    final CreateAccountActivity activity;

    CreateAccountTextWatcher(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called directly, so the check runs synchronously inside the edit callback.
        activity.createRunnable.run();
    }
}
