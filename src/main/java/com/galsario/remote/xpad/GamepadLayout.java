/*
 * Places children inside a ViewGroup by gravity bits carried in each child's LayoutParams.
 * onMeasure sizes the group from its specs and measures every child with those same specs.
 * onLayout then positions each child on each axis by its bits, honouring only the margin on the
 * aligned side.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GamepadLayout extends ViewGroup {

  /**
   * onLayout casts every child's params to this class, so children must be added with it.
   */
  public static class LayoutParams extends MarginLayoutParams {

    /**
     * Bit set read by onLayout; the default of 0 sets no flag on either axis.
     */
    public int gravity;

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
    }

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      // Children that did not request layout keep their place unless the group itself changed.
      if (!child.isLayoutRequested() && !changed)
        continue;

      LayoutParams lp = (LayoutParams) child.getLayoutParams();
      int childWidth = child.getMeasuredWidth();
      int childHeight = child.getMeasuredHeight();

      int childLeft;
      int childTop;

      // horizontal gravity bits: 1 left, 2 right, 4 center
      if ((lp.gravity & 1) > 0) {
        // When several bits are set, left wins over right and right over center; centering ignores
        // margins.
        childLeft = lp.leftMargin;
      } else if ((lp.gravity & 2) > 0) {
        // With a 1000 px group, a 200 px child and a 20 px right margin, the child starts at 780.
        childLeft = getWidth() - childWidth - lp.rightMargin;
      } else if ((lp.gravity & 4) > 0) {
        childLeft = (getWidth() - childWidth) / 2;
      } else {
        // Masking with ~0 keeps every bit, so any positive measured value stretches the child to
        // the group's full width at x 0.
        if ((child.getMeasuredWidthAndState() & ~0) > 0)
          childWidth = getWidth();
        childLeft = 0;
      }

      // vertical gravity bits: 0x08 top, 0x10 bottom, 0x20 center
      if ((lp.gravity & 0x08) > 0) {
        childTop = lp.topMargin;
      } else if ((lp.gravity & 0x10) > 0) {
        childTop = getHeight() - childHeight - lp.bottomMargin;
      } else if ((lp.gravity & 0x20) > 0) {
        childTop = (getHeight() - childHeight) / 2;
      } else {
        // Same stretch rule as the horizontal fallback, applied to height.
        if ((child.getMeasuredHeightAndState() & ~0) > 0)
          childHeight = getHeight();
        childTop = 0;
      }

      child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // super records the group's own size from the specs; children are then measured against those
    // same specs, not against the remaining space.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureChildren(widthMeasureSpec, heightMeasureSpec);
  }

  public GamepadLayout(Context context) {
    super(context);
  }

  public GamepadLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GamepadLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

}
