/*
 * Writes seek bar changes to the popup's settings handler, using the bar's position in seekBarIds
 * to pick the matching entry of seekBarTypes.
 */
package com.galsario.remote.session.trackpad;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TrackpadSettingsPopup popup;

    SeekBarListener(TrackpadSettingsPopup popup) {
        this.popup = popup;
    }

    /**
     * fromUser is not checked, so programmatic setProgress calls, such as those from loadSettings,
     * also write their value back.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        for (int i = 0; i < popup.seekBarIds.length; i += 1)
            if (popup.seekBarIds[i] == id) {
                popup.settings.setSetting(popup.seekBarTypes[i], progress);
                return;
            }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
