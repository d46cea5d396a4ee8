/*
 * Enter-key handler for the specify-IP form that submits by clicking the add button when the port
 * is valid and an IP is entered.
 */
package com.galsario.remote.preference.pad;

import android.view.KeyEvent;
import android.view.View;

class SpecifyIpSubmitKeyListener implements View.OnKeyListener {

    final FragmentSpecifyIP specifyIp;
    SpecifyIpSubmitKeyListener(FragmentSpecifyIP specifyIp) {
        this.specifyIp = specifyIp;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER)
                && (KeyEvent.ACTION_UP == event.getAction())) {
            // Valid port and entered IP clicks add; a missing IP sends focus back to the IP field;
            // an entered IP with an invalid port does nothing, yet the Enter release is still
            // consumed.
            if (specifyIp.isPortValid() && specifyIp.isIpEntered()) {
                specifyIp.addButton.performClick();
            } else if (!specifyIp.isIpEntered()) {
                specifyIp.ipText.requestFocus();
            }
            return true;
        }
        return false;
    }
}
