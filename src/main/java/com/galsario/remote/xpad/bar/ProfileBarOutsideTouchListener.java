/*
 * Touch listener that, on a finger down, hides the delete marks if they are shown and otherwise
 * hides an open profile list. Either case consumes the event; all other events pass through
 * unhandled.
 */
package com.galsario.remote.xpad.bar;

import android.view.MotionEvent;
import android.view.View;

class ProfileBarOutsideTouchListener implements View.OnTouchListener {
    final ProfileBar profileBar;

    ProfileBarOutsideTouchListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (profileBar.profileAdapter.isDeleteVisible()) {
                profileBar.profileAdapter.setDeleteVisible(false);
                return true;
            } else if (profileBar.profileListBar.isShown()) {
                profileBar.setProfileListVisible(View.GONE, true);
                return true;
            }
        }
        return false;
    }
}
