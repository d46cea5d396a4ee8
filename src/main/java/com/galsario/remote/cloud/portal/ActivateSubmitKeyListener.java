/*
 * Key handler that, when Enter is released, clicks the activation button if it is clickable and
 * consumes that release either way; other events pass through.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

class ActivateSubmitKeyListener implements View.OnKeyListener {
    final ActivateDeviceActivity activity;

    ActivateSubmitKeyListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() ==
                KeyEvent.ACTION_UP))
        {
            // isClickable is checked, not isEnabled, so the button's clickable flag alone decides
            // whether Enter submits.
            if (activity.activationButton.isClickable()) {
                activity.activationButton.performClick();
            }
            return true;
        }
        return false;
    }
}
