/*
 * Listens to the stroke width slider. It lets the base listener apply the width to the shape and
 * preview, then records the width in the owning SliderMenu's value, so save and refresh use the
 * latest width.
 */
package com.galsario.remote.whiteboard.pen.menu;

import android.widget.SeekBar;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.paint.Shape;

class WidthSeekListener extends SliderMenu.ProgressSeekListener {
    final SliderMenu sliderMenu;

    WidthSeekListener(SliderMenu sliderMenu, Shape shape, WBMenuPreview preview) {
       // The qualified super call is required because ProgressSeekListener is an inner class of
       // SliderMenu.
       sliderMenu.super(shape, preview);
       this.sliderMenu = sliderMenu;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
       super.onProgressChanged(seekBar, progress, fromUser);
       sliderMenu.value = progress;
    }
 }
