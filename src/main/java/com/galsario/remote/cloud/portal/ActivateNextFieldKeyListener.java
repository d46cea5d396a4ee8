/*
 * Key handler that, when Enter is released, moves focus to emailText and consumes that event;
 * every other key event is left for the view.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

class ActivateNextFieldKeyListener implements View.OnKeyListener {
    final ActivateDeviceActivity activity;

    ActivateNextFieldKeyListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() ==
                KeyEvent.ACTION_UP))
        {
            activity.emailText.requestFocus();
            // Consuming the release keeps the view from handling the same Enter after focus has
            // moved.
            return true;
        }
        return false;
    }
}
