/*
 * Selection listener that makes the profile reported by the ProfileManagerAdapter the profile
 * bar's current profile, after logging it.
 */
package com.galsario.remote.xpad.bar;

class ProfileLoadedHandler implements ProfileManagerAdapter.SelectionListener {
    final ProfileBar profileBar;

    ProfileLoadedHandler(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    @Override
    public void onProfileSelected(ProfileManager.ProfileItem profile) {
        ProfileBar.logger.trace("ProfileBar::OnProfileLoadedListener::onProfileLoaded currentProfile:" + profile);
        profileBar.setCurrentProfile(profile);
    }
}
