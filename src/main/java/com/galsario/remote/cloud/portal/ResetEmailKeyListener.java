/*
 * Key handler for the reset screen's email field: releasing Enter there submits when the send
 * button is clickable, otherwise keeps focus on the field; any other key release re-validates the
 * send button.
 */
package com.galsario.remote.cloud.portal;

import android.view.KeyEvent;
import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class ResetEmailKeyListener implements View.OnKeyListener {
    final ResetPwdActivity activity;

    ResetEmailKeyListener(ResetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == R.id.email_text
                && (keyCode == KeyEvent.KEYCODE_ENTER)
                && (event.getAction() == event.ACTION_UP)) {
            if (activity.sendButton.isClickable()) {
                activity.sendButton.performClick();
            } else {
                activity.emailEdit.requestFocus();
            }
        } else if (KeyEvent.ACTION_UP == event.getAction()) {
            activity.updateSendButton();
        }

        return false;
    }
}
