/*
 * Starts dragging the control icon on a long press and returns true, so the press counts as
 * consumed and no click follows.
 */
package com.galsario.remote.session;

import android.view.View;

class ControlIconLongClickListener implements View.OnLongClickListener {
    final ControlPanelIcon icon;
    ControlIconLongClickListener(ControlPanelIcon icon) {
        this.icon = icon;
    }
    @Override
    public boolean onLongClick(View v) {
        icon.startDrag();
        return true;
    }
}
