/*
 * Key listener that moves focus to the port field when Enter is released.
 */
package com.galsario.remote.preference.pad;

import android.view.KeyEvent;
import android.view.View;

class SpecifyIpEnterKeyListener implements View.OnKeyListener {

    final FragmentSpecifyIP specifyIp;
    SpecifyIpEnterKeyListener(FragmentSpecifyIP specifyIp) {
        this.specifyIp = specifyIp;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one press moves focus once; true consumes the Enter release,
        // while other keys return false and reach the field.
        if ((keyCode == KeyEvent.KEYCODE_ENTER)
                && (KeyEvent.ACTION_UP == event.getAction())) {
            specifyIp.portText.requestFocus();
            return true;
        }
        return false;
    }
}
