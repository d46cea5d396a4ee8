/*
 * Handles a pick in the touch-mode popup: looks up the mode bound to the checked radio id, sends
 * it to the panel's handler, stores it as the panel's mode, then closes the popup and the panel.
 */
package com.galsario.remote.session;

import android.widget.RadioGroup;

class GestureModeChoiceListener implements RadioGroup.OnCheckedChangeListener {

    final ControlPanel.TrackpadButton button;
    final ControlPanel panel;
    GestureModeChoiceListener(ControlPanel.TrackpadButton button, ControlPanel panel) {
        this.button = button;
        this.panel = panel;
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ControlPanel.log.debug("onGestureModeMenu:onChoice:" + checkedId);
        panel.handler.obtainMessage(101, 1, 0, button.findItemById(checkedId).mode).sendToTarget();
        panel.touchMode = button.findItemById(checkedId).mode;
        button.popup.dismiss();
        panel.minimize();
    }
}
