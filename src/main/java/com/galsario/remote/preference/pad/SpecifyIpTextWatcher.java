/*
 * Text watcher for the specify-IP form that, after every edit, refreshes the port description and
 * enables the add button only when the port is valid and an IP is entered.
 */
package com.galsario.remote.preference.pad;

import android.text.Editable;
import android.text.TextWatcher;

class SpecifyIpTextWatcher implements TextWatcher {

    final FragmentSpecifyIP specifyIp;
    SpecifyIpTextWatcher(FragmentSpecifyIP specifyIp) {
        this.specifyIp = specifyIp;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The description is refreshed on every edit, whether or not the input is valid.
        specifyIp.updatePortDescription();

        // Enabled and clickable are always set together so the button follows the inputs, e.g. an
        // empty IP disables it even with a valid port.
        if (specifyIp.isPortValid() && specifyIp.isIpEntered()) {
            specifyIp.addButton.setEnabled(true);
            specifyIp.addButton.setClickable(true);
        } else {
            specifyIp.addButton.setEnabled(false);
            specifyIp.addButton.setClickable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
