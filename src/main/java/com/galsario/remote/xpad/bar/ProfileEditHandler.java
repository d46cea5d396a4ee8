/*
 * Applies the profile editor's outcomes to the profile bar. A save either adds a new profile or
 * overwrites the current one, stores a thumbnail, sends the file to ProfileCache and selects the
 * result. A delete removes the current profile and selects the first list item. Save, delete and
 * cancel each end in finishEdit.
 */
package com.galsario.remote.xpad.bar;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galsario.remote.xpad.GamepadUtil;
import com.galsario.remote.xpad.editor.XpadEditor;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

class ProfileEditHandler implements XpadEditor.EditorCallback {
    final ProfileBar profileBar;

    ProfileEditHandler(ProfileBar profileBar) {
        this.profileBar = profileBar;
    }

    private void finishEdit() {
        profileBar.setProfileListVisible(View.GONE, true);
        profileBar.setToolbarVisible(View.VISIBLE, true);
        Message msg = profileBar.mainHandler.obtainMessage(504);
        msg.arg1 = 0;
        profileBar.mainHandler.sendMessage(msg);
        profileBar.widgetLayer.onEditorClosed();
    }

    @Override
    public void onSave(ProfileInfo profile, boolean saveAs, Bitmap bitmap) {
        ProfileManager profileManager = profileBar.profileAdapter.getProfileManager();
        ProfileManager.ProfileItem item;
        // A built-in profile is never overwritten: saving it, or any save-as, adds a new profile
        // and inserts it at the head of the list.
        if (profileBar.currentProfile.builtin || saveAs) {
            // Make sure we have a title
            if (TextUtils.isEmpty(profile.getTitle())) {
                profile.setTitle(profileManager.nextProfileName());
            }
            item = profileManager.addProfile(profile);
            // saveThumbnail ignores a null item, so a failed add skips the thumbnail as well as
            // the insert below.
            saveThumbnail(bitmap, item);
            if (null != item) {
                profileBar.profileAdapter.insertItem(item, 0);
            }
        } else {
            item = profileManager.storeProfile(profileBar.currentProfile, profile);
            // the item keeps its loaded data, so it gets the saved profile
            profileBar.currentProfile.data = profile;
            saveThumbnail(bitmap, profileBar.currentProfile);
            profileBar.profileAdapter.notifyDataSetChanged();
        }
        // item is null when adding or storing yielded nothing. The profile is then neither sent
        // nor selected, but the editor still closes.
        if (null != item) {
            ProfileCache.sendProfile(item.fileName);
            profileBar.setCurrentProfile(item);
        }
        finishEdit();
        // The first committed edit clears XPAD_FIRST_EDIT_COMMIT and sets XPAD_FIRST_ADD_PROFILE,
        // so this block runs once.
        if (profileBar.prefs.getBoolean("XPAD_FIRST_EDIT_COMMIT", true)) {
            profileBar.prefs.edit()
                    .putBoolean("XPAD_FIRST_ADD_PROFILE", true)
                    .putBoolean("XPAD_FIRST_EDIT_COMMIT", false)
                    .commit();
        }
    }

    @Override
    public void onDeleted() {
        if (profileBar.currentProfile.builtin) {
            // Cannot delete "builtin" profile
            cancel();
            return;
        }
        profileBar.profileAdapter.removeItem(profileBar.currentProfile);
        // The deleted profile was the current one, so the first item in the list takes its place.
        profileBar.setCurrentProfile((ProfileManager.ProfileItem) profileBar.profileAdapter.getItem(0));
        finishEdit();
    }

    @Override
    public void cancel() {
        finishEdit();
    }

    private void saveThumbnail(Bitmap bitmap, ProfileManager.ProfileItem item) {
        if (null != bitmap && null != item) {
            // The thumbnail takes the profile file name up to its first ".xml" match, so race.xml
            // becomes thumbs/race.png under the profile root.
            GamepadUtil.saveBitmap(bitmap, ProfileManager.getProfileRoot(profileBar.context).getAbsolutePath() + "/thumbs/"
                    + item.fileName.split(".xml")[0] + ".png");
        }
    }

    @Override
    public void onShown() {
        profileBar.widgetLayer.onEditorShown();
    }
}
