/*
 * Key handler for the activation input: releasing Enter clicks the activation button when it is
 * clickable, and any other key release refreshes the button state.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

class ActivateEnterKeyListener implements View.OnKeyListener {
    final ActivateDeviceActivity activity;

    ActivateEnterKeyListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() ==
                KeyEvent.ACTION_UP))
        {
            if (activity.activationButton.isClickable()) {
                activity.activationButton.performClick();
            }
        } else if (KeyEvent.ACTION_UP == event.getAction()){
            activity.updateActivationButton();
        }
        // Returning false lets the view still handle every key itself, so typing keeps reaching
        // the field.
        return false;
    }
}
