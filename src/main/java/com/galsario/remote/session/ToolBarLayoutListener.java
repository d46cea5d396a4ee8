/*
 * Places the icon panel so its centre sits on the given point, clamped so the panel stays fully
 * inside the drop background.
 */
package com.galsario.remote.session;

import android.widget.RelativeLayout;

class ToolBarLayoutListener implements ControlPanelIcon.PositionListener {
    final ControlPanelIcon icon;
    ToolBarLayoutListener(ControlPanelIcon icon) {
        this.icon = icon;
    }
    @Override
    public void onPositionChanged(int x, int y) {
        int myWidth = icon.panel.getWidth();
        int myHeight = icon.panel.getHeight();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // (-1, -1) stands for the bottom-right corner: the point becomes the background's full
        // size, and clamping then pins the panel there.
        if (x == -1 && y == -1) {
            x = icon.dropBackground.getWidth();
            y = icon.dropBackground.getHeight();
        }

        // Example: background 1000x600, panel 100x50, point (980, 20) gives left 930, clamped to
        // 900, and top -5, clamped to 0.
        int left = x - myWidth / 2;
        int top = y - myHeight / 2;
        if (left < 0)
            left = 0;
        if (left > icon.dropBackground.getWidth() - myWidth)
            left = icon.dropBackground.getWidth() - myWidth;
        if (top < 0)
            top = 0;
        if (top > icon.dropBackground.getHeight() - myHeight)
            top = icon.dropBackground.getHeight() - myHeight;

        lp.setMargins(left, top, -myWidth, -myHeight);
        icon.panel.setLayoutParams(lp);
    }
}
