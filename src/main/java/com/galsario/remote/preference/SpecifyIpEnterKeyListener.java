/*
 * On Enter release, clicks the add button when the port is valid and IP text exists, or moves
 * focus to the IP field when IP text is missing.
 */
package com.galsario.remote.preference;

import android.view.KeyEvent;
import android.view.View;

class SpecifyIpEnterKeyListener implements View.OnKeyListener {
    final FragmentSpecifyIP fragment;

    SpecifyIpEnterKeyListener(FragmentSpecifyIP fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // With IP text but an invalid port, Enter is consumed and nothing happens; key-down and
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
            if (fragment.isPortValid() && fragment.hasIpText()) {
                fragment.addButton.performClick();
            } else if (!fragment.hasIpText()) {
                fragment.ipEdit.requestFocus();
            }
            return true;
        }
        return false;
    }
}
