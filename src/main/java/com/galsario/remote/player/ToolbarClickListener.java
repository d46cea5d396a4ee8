/*
 * Each toolbar click resets the activity's idle timer, so the click counts as user activity.
 */
package com.galsario.remote.player;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    final DesktopActivity activity;

    ToolbarClickListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.idleTimer.reset();
    }
}
