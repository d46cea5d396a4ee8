/*
 * Click handler for a help menu entry: it posts message 507, which carries only its what code, to
 * the profile bar's main handler, then dismisses the help menu.
 */
package com.galsario.remote.xpad.bar;

import android.view.View;

class HelpDefaultShortcutsClickListener implements View.OnClickListener {
    final ProfileBar profileBar;

    HelpDefaultShortcutsClickListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public void onClick(View v) {
        ProfileBar.logger.trace("ProfileBar::onClick Help Default Shortcuts");
        profileBar.mainHandler.obtainMessage(507).sendToTarget();
        profileBar.helpMenu.dismiss();
    }
}
