/*
 * On Enter key release, moves focus to the port field and consumes the event; key-down and other
 * keys pass on unhandled.
 */
package com.galsario.remote.preference;

import android.view.KeyEvent;
import android.view.View;

class SpecifyIpKeyListener implements View.OnKeyListener {
    final FragmentSpecifyIP fragment;

    SpecifyIpKeyListener(FragmentSpecifyIP fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
            fragment.portEdit.requestFocus();
            return true;
        }
        return false;
    }
}
