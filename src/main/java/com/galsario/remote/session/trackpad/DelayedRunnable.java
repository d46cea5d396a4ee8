/*
 * Runnable that calls applyTransparency on the given TrackpadManager each time it runs.
 */
package com.galsario.remote.session.trackpad;

class DelayedRunnable implements Runnable {
    final TrackpadManager manager;

    DelayedRunnable(TrackpadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.applyTransparency();
    }
}
