/*
 * On Enter key-down, clicks the owner dialog's positive button, so Enter submits the personal code
 * the same way a tap does.
 */
package com.galsario.remote.dialog;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {

    final PersonalCodeDialog owner;

    EnterKeyListener(PersonalCodeDialog d) {
        owner = d;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (android.view.KeyEvent.KEYCODE_ENTER == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                owner.positiveButton.performClick();
            }
        }
        // Returns false even after clicking, which leaves the key event unconsumed for any further
        // handling.
        return false;
    }
}
