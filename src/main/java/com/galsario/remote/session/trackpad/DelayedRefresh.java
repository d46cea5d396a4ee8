/*
 * Recenters the target controller's cursor when run, so the recentering can be posted to a
 * handler.
 */
package com.galsario.remote.session.trackpad;

class DelayedRefresh implements Runnable {
    final TrackpadController target;

    DelayedRefresh(TrackpadController target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.centerCursor();
    }
}
