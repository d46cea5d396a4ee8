package com.galsario.remote.dialog;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * OK is enabled only while a password is entered.
 */
class PasswordTextWatcher implements TextWatcher {

    final PasswordDialog owner;

    PasswordTextWatcher(final PasswordDialog owner) {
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
        // The AlertDialog button exists only once the dialog is created.
        Button ok = owner.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setEnabled(!TextUtils.isEmpty(s));
        }
    }
}
