/*
 * Turns idle-timer transitions into UI-handler messages: active sends 404, idle sends 402 and
 * timeout sends 403. The message handler removes the idle hint, shows it, or finishes the activity
 * in response.
 */
package com.galsario.remote.player;

import com.galsario.remote.session.input.IdleTimer;

class SessionCallbackListener extends IdleTimer {
    final DesktopActivity activity;

    SessionCallbackListener(DesktopActivity activity) { this.activity = activity; }

    @Override
    protected void onActive() {
        activity.uiHandler.sendEmptyMessage(404);
    }

    @Override
    protected void onIdle() {
        activity.uiHandler.sendEmptyMessage(402);
    }

    @Override
    protected void onTimeout() {
        activity.uiHandler.sendEmptyMessage(403);
    }
}
