/*
 * Text watcher that, after each edit, asks InitPasswordActivity to recompute its button state; the
 * before-change and on-change callbacks do nothing.
 */
package com.galsario.remote.cloud.portal;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the OK button after any field change.
 */
class EmailTextWatcher implements TextWatcher {
    final InitPasswordActivity activity;

    EmailTextWatcher(InitPasswordActivity activity) {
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
        // Runs after the edit is applied, so the check sees the new text.
        activity.updateButtonState();
    }
}
