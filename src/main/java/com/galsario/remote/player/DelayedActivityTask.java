package com.galsario.remote.player;

/**
 * Runnable for posting a deferred showGestureHintDialog(true) call.
 */
class DelayedActivityTask implements Runnable {
    final DesktopActivity activity;

    DelayedActivityTask(DesktopActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.showGestureHintDialog(true);
    }
}
