/*
 * Turns seek bar movement into mouse wheel events, with progress 50 as the rest position.
 */
package com.galsario.remote.xpad;

import android.widget.SeekBar;

import com.galsario.remote.utils.InputHelper;

class ScrollbarSeekListener implements SeekBar.OnSeekBarChangeListener {

  final ScrollbarWidget widget;

  ScrollbarSeekListener(ScrollbarWidget widget) {
    this.widget = widget;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    // The distance from the center sets the amount: progress 40 with scale 2 sends a wheel delta
    // of 20, and progress 60 sends -20.
    int delta = (int) ((50 - i) * widget.scale);
    InputHelper.sendWheel(0, delta);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // When the finger lifts, the current offset is sent once more before the bar snaps back.
    int delta = (int) ((50 - seekBar.getProgress()) * widget.scale);
    InputHelper.sendWheel(0, delta);

    // Snapping back to 50 can fire onProgressChanged, which then sends a delta of 0.
    seekBar.setProgress(50);
  }

}
