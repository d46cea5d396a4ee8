package com.galsario.remote.xpad;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches that start a pointer count only if they land inside the widget. Moves, ups and cancels
 * always pass through.
 */
class WidgetTouchListener implements View.OnTouchListener {

  final BaseWidget widget;

  WidgetTouchListener(BaseWidget widget) {
    this.widget = widget;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent ev) {
    switch (ev.getActionMasked()) {
      // Ups are always delivered, even when they lie outside the widget's bounds.
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        return widget.onTouch(v, ev);

      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        // Uses the index of the pointer that changed, so the bounds check tests that finger rather
        // than the first one.
        int id = ev.getActionIndex();
        float x = ev.getX(id);
        float y = ev.getY(id);
        if (widget.isInside(x, y))
          return widget.onTouch(v, ev);
        else
          return false;

      default:
        return widget.onTouch(v, ev);
    }
  }

}
