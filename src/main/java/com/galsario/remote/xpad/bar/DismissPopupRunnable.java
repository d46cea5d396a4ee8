/*
 * Runnable that closes a given popup window when run, and skips the dismiss if the popup is no
 * longer showing, so it can run after the popup has already closed.
 */
package com.galsario.remote.xpad.bar;

import android.widget.PopupWindow;

class DismissPopupRunnable implements Runnable {
    final ProfileBar profileBar;
    final PopupWindow popupWindow;

    DismissPopupRunnable(ProfileBar profileBar, PopupWindow popupWindow) {
        this.profileBar = profileBar;
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
