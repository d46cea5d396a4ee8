/*
 * Forwards taps on the floating control icons to the icon's handler: the control and keyboard
 * icons each send their own empty message code, the trackpad-settings icon sends a message
 * carrying the tapped view as its object, and any other id is ignored.
 */
package com.galsario.remote.session;

import android.view.View;

import jp.co.soliton.securedesktop.client.R;

class ControlIconClickListener implements View.OnClickListener {

    final ControlPanelIcon icon;

    ControlIconClickListener(ControlPanelIcon icon) {
        this.icon = icon;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlicon_control :
                icon.handler.sendEmptyMessage(108);
                break;
            case R.id.controlicon_keyboard :
                icon.handler.sendEmptyMessage(102);
                break;
            case R.id.controlicon_trackpad_settings :
                icon.handler.obtainMessage(113, v).sendToTarget();
                break;
            default:
                break;
        }
    }
}
