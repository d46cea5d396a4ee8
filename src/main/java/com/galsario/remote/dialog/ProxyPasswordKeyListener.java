/*
 * Makes Enter key-down in the proxy password field press the dialog's OK button. It returns
 * performClick's result, so a handled click consumes the event.
 */
package com.galsario.remote.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

class ProxyPasswordKeyListener implements View.OnKeyListener {
    final ProxyAuthDialog owner;

    ProxyPasswordKeyListener(ProxyAuthDialog d) {
        owner = d;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (android.view.KeyEvent.KEYCODE_ENTER == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return owner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // Other keys and Enter key-up pass through unconsumed.
        return false;
    }
}
