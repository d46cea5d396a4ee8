/*
 * Share menu click handler. For a current profile that is not built in, it exports the profile
 * with saveToExternal and sends message 509 carrying the result as PROFILE_NAME. The share menu
 * closes in either case.
 */
package com.galsario.remote.xpad.bar;

import android.os.Message;
import android.view.View;

class ProfileRenameClickListener implements View.OnClickListener {
    final ProfileBar profileBar;

    ProfileRenameClickListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public void onClick(View v) {

        if (!profileBar.currentProfile.builtin) {
            Message msg = profileBar.mainHandler.obtainMessage(509);
            msg.getData().putString("PROFILE_NAME", profileBar.currentProfile.saveToExternal());
            profileBar.mainHandler.sendMessage(msg);
        }
        profileBar.shareMenu.dismiss();
    }
}
