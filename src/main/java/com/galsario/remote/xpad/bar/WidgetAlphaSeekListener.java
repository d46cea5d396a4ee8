/*
 * Applies the seek bar to the widget alpha on every change, but saves the progress to
 * PREFS_WIDGET_ALPHA only when the drag stops.
 */
package com.galsario.remote.xpad.bar;

import android.widget.SeekBar;

class WidgetAlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ProfileBar profileBar;

    WidgetAlphaSeekListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Higher progress gives lower alpha: progress 30 gives 0.9 − 0.3 = 0.6.
        profileBar.setWidgetAlpha(0.9f  - (float) progress / 100.0f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        profileBar.prefs.edit().putInt("PREFS_WIDGET_ALPHA", seekBar.getProgress()).commit();
    }
}
