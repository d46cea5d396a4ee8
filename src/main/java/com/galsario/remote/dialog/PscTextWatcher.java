package com.galsario.remote.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * OK is enabled only while the personal code is not blank.
 */
class PscTextWatcher implements TextWatcher {

    final PersonalCodeDialog owner;

    PscTextWatcher(final PersonalCodeDialog owner) {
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
        // The button is looked up after the watcher is attached in onCreate.
        if (owner.positiveButton != null) {
            owner.positiveButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
        }
    }
}
