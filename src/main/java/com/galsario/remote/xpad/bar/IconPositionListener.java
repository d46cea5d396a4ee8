/*
 * Places the toolbar so its center sits on a drag point. The point is shifted by half the
 * toolbar's size, clamped so the toolbar stays inside dragTarget, and applied as margins on fresh
 * wrap-content layout params.
 */
package com.galsario.remote.xpad.bar;

import android.widget.RelativeLayout;

class IconPositionListener implements ProfileBarIcon.OnPositionChangeListener {
    final ProfileBarIcon panel;

    IconPositionListener(ProfileBarIcon panel) {
        this.panel = panel;
    }

    @Override
    public void onPositionChanged(int x, int y) {
        int width = panel.toolbar.getWidth();
        int height = panel.toolbar.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The point (-1, -1) is treated as the top-left corner.
        if( x == -1 && y == -1) {
            x = 0;
            y = 0;
        }
        // With x 50 and toolbar width 200, left is -50, which is then clamped to 0.
        int left = x - width/2;
        int top = y - height/2;

        if( left < 0 ) {
            left = 0;
        }

        if(  left > (panel.dragTarget.getWidth()-width) ) {
            left = (panel.dragTarget.getWidth()-width);
        }

        if( top < 0 ) {
            top  = 0;
        }

        if( top > (panel.dragTarget.getHeight()-height) ) {
            top = (panel.dragTarget.getHeight()-height);
        }
        params.setMargins(left, top, -width, -height);
        panel.toolbar.setLayoutParams(params);
    }
}
