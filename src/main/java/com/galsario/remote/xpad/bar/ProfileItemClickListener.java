/*
 * Handles taps on profile list items. While delete marks show, a tap only hides them; otherwise
 * the tapped profile becomes current and the list is hidden.
 */
package com.galsario.remote.xpad.bar;

import android.view.View;
import android.widget.AdapterView;

class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileBar profileBar;

    ProfileItemClickListener(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ProfileBar.logger.trace("ProfileBar::onItemClick position:" + position + " id:"+ id);
        if (profileBar.profileAdapter.isDeleteVisible()) {
            profileBar.profileAdapter.setDeleteVisible(false);
        } else {
            profileBar.setCurrentProfile((ProfileManager.ProfileItem) (profileBar.profileAdapter.getItem(position)));
            profileBar.setProfileListVisible(View.GONE, false);
            // The very first selection clears XPAD_FIRST_INIT and shows the toolbar; every later
            // selection hides the toolbar instead.
            if (profileBar.prefs.getBoolean("XPAD_FIRST_INIT", true)) {
                profileBar.prefs.edit().putBoolean("XPAD_FIRST_INIT", false).commit();
                profileBar.setToolbarVisible(View.VISIBLE, false);
            } else {
                profileBar.setToolbarVisible(View.GONE, false);
            }
        }
    }
}
