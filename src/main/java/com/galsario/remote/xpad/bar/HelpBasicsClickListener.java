/*
 * Click handler for a help menu entry: it sends message 505, with both arguments 0, to the profile
 * bar's main handler, then dismisses the help menu.
 */
package com.galsario.remote.xpad.bar;

import android.view.View;

class HelpBasicsClickListener implements View.OnClickListener {
    final ProfileBar profileBar;

    HelpBasicsClickListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public void onClick(View v) {
        ProfileBar.logger.trace("ProfileBar::onClick Help Basics");
        profileBar.mainHandler.obtainMessage(505, 0, 0).sendToTarget();
        profileBar.helpMenu.dismiss();
    }
}
