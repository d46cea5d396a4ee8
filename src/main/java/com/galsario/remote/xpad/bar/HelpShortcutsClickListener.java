/*
 * Click handler for a help menu entry: it posts message 506, distinct from the 507 of the
 * default-shortcuts entry, to the main handler, then dismisses the help menu.
 */
package com.galsario.remote.xpad.bar;

import android.view.View;

class HelpShortcutsClickListener implements View.OnClickListener {
    final ProfileBar profileBar;

    HelpShortcutsClickListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public void onClick(View v) {
        ProfileBar.logger.trace("ProfileBar::onClick Help Default Shortcuts");
        profileBar.mainHandler.obtainMessage(506).sendToTarget();
        profileBar.helpMenu.dismiss();
    }
}
