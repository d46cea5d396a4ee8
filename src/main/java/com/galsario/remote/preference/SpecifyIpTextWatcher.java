/*
 * After each text edit, refreshes the port description and enables the add button only when the
 * port is valid and IP text is present; the other two callbacks do nothing.
 */
package com.galsario.remote.preference;

import android.text.Editable;
import android.text.TextWatcher;

class SpecifyIpTextWatcher implements TextWatcher {
    final FragmentSpecifyIP fragment;

    SpecifyIpTextWatcher(FragmentSpecifyIP fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.updatePortDesc();
        // This is the same test the Enter-key listener applies before clicking add.
        if (fragment.isPortValid() && fragment.hasIpText() ) {
            fragment.addButton.setEnabled(true);
            fragment.addButton.setClickable(true);
        } else {
            fragment.addButton.setEnabled(false);
            fragment.addButton.setClickable(false);
        }
    }
}
