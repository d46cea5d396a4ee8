/*
 * Timer task that fires only while the activity is marked active and clears that flag first, so it
 * acts once. It then sends a mouse event with first argument 10 at the centre of layoutRoot, but
 * only when the server's center-click setting is positive.
 */
package com.galsario.remote.player;

import com.galsario.remote.utils.InputHelper;

import java.util.TimerTask;

class CenterTapTask extends TimerTask {
    final DesktopActivity activity;

    CenterTapTask(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        if (activity.active) {
            activity.active = false;
            if (activity.serverBean.getCenterClick() > 0)
                InputHelper.sendMouseEvent(10,
                        activity.layoutRoot.getWidth() / 2, activity.layoutRoot.getHeight() / 2, 0);
        }
    }
}
