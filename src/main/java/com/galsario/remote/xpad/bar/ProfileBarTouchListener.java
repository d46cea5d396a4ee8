/*
 * Touch listener for the profile bar. On a finger down it first closes delete mode or an open
 * profile list, and consumes the down. Otherwise it forwards the event to the bar's touchListener
 * when one is set, and reports the event as handled in every case.
 */
package com.galsario.remote.xpad.bar;

import android.view.MotionEvent;
import android.view.View;

class ProfileBarTouchListener implements View.OnTouchListener {
    final ProfileBar profileBar;

    ProfileBarTouchListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ProfileBar.logger.trace("ProfileBar::OnTouchListener::onTouch");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (profileBar.profileAdapter.isDeleteVisible()) {
                profileBar.profileAdapter.setDeleteVisible(false);
                return true;
            } else if (profileBar.profileListBar.isShown()) {
                profileBar.setProfileListVisible(View.GONE, true);
                return true;
            }
        }

        if (profileBar.touchListener != null) {
            profileBar.touchListener.onTouch(view, event);
        }

        return true;
    }
}
