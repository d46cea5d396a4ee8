/*
 * Key handler that, when Enter is released, moves focus to activationText and consumes that event;
 * every other key event passes through untouched.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

class ActivateFocusKeyListener implements View.OnKeyListener {
    final ActivateDeviceActivity activity;

    ActivateFocusKeyListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() ==
                KeyEvent.ACTION_UP))
        {
            activity.activationText.requestFocus();
            // Returning true stops the view from also acting on the same Enter release.
            return true;
        }
        return false;
    }
}
