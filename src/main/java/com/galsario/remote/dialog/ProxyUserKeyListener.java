/*
 * Moves focus from the proxy user field to the password field when Enter is released.
 */
package com.galsario.remote.dialog;

import android.view.KeyEvent;
import android.view.View;

class ProxyUserKeyListener implements View.OnKeyListener {
    final ProxyAuthDialog owner;

    ProxyUserKeyListener(ProxyAuthDialog d) {
        owner = d;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (KeyEvent.ACTION_UP == event.getAction()) {
                owner.pwdEdit.requestFocus();
                // Consumes the key-up so Enter has no further effect in the user field; the
                // key-down is not consumed.
                return true;
            }
        }
        return false;
    }
}
