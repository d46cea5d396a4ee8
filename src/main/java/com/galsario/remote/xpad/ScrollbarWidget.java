/*
 * Shows a vertical scrollbar inflated from a layout resource. Its seek bar reports movement
 * through ScrollbarSeekListener, which sends mouse wheel events scaled by the factor computed
 * here.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.view.RotationView;

import jp.co.soliton.securedesktop.client.R;

public class ScrollbarWidget extends BaseWidget<RotationView, ScrollbarInfo> {

  private SeekBar.OnSeekBarChangeListener seekListener = new ScrollbarSeekListener(this);
  /**
   * ScrollbarSeekListener multiplies the distance from center by this factor to get the wheel
   * delta.
   */
  float scale;

  @Override
  public RotationView createView(ScrollbarInfo info) {
    LayoutInflater inflater = (LayoutInflater) getHost().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    RotationView root = (RotationView) inflater.inflate(R.layout.xpad_vscrollbar, null);

    Drawable upState = loadDrawable(info.getBackgroundUp());

    SeekBar seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
    seekBar.setBackgroundDrawable(upState);
    seekBar.setOnSeekBarChangeListener(seekListener);

    // A sensitivity of zero or less falls back to a scale of 1.
    if (0 < info.getSensitivity())
      scale = info.getSensitivity() / 5;
    else
      scale = 5 / 5;

    return root;
  }

  @Override
  protected void onDetached() {
  }

  @Override
  protected void onAttached() {
  }

  @Override
  protected void onDestroy() {
  }

}
