/*
 * Runs on the thread that built the adapter and applies the background loader's results to it.
 * Message 1 carries one loaded ProfileItem in the "Item" bundle entry and appends it unless an
 * item with the same label is already listed. Message 2 marks the end of loading and picks the
 * selection: it prefers the file name saved in preferences for this platform and falls back to the
 * platform's built-in default.
 */
package com.galsario.remote.xpad.bar;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.galsario.remote.utils.AppConfig;

import java.util.Iterator;

class ProfileHandler extends Handler
{
    final ProfileManagerAdapter adapter;

    ProfileHandler(ProfileManagerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message message)
    {
        // Codes other than 1 and 2 are ignored; case 2 leaves the switch and runs the selection
        // code that follows it.
        switch (message.what)
        {
        default:
            return;
        case 1:
            ProfileManagerAdapter.logger.trace("ProfileManagerAdapter::handleMessage MSG_LOAD_PROFILE");
            ProfileManager.ProfileItem loadedItem = (ProfileManager.ProfileItem)message.getData().getSerializable("Item");
            if (this.adapter.findItem(loadedItem) == null)
            {
                this.adapter.items.add(loadedItem);
                this.adapter.notifyDataSetChanged();
            }
            return;
        case 2:
        }
        ProfileManagerAdapter.logger.trace("ProfileManagerAdapter::handleMessage MSG_LOAD_FINISH");
        String key;
        if (3 == this.adapter.platform)
            key = "GAMEPAD_CURRENT_PROFILE_MAC";
        else
            key = "GAMEPAD_CURRENT_PROFILE_WIN";
        SharedPreferences prefs = this.adapter.prefs;
        // savedName is null when nothing has been saved yet, which matches no file name, so the
        // default gets chosen.
        String savedName = prefs.getString(key, null);
        // The default is the built-in profile named after the platform of the folder ProfileLoader
        // lists: profiles/mac/Mac.xml for platform 3, profiles/win/Windows.xml for any other.
        String defaultName = (3 == this.adapter.platform)
                ? "profiles/mac/" + AppConfig.getPlatformName(3) + ".xml"
                : "profiles/win/" + AppConfig.getPlatformName(5) + ".xml";
        ProfileManager.ProfileItem savedItem = null;
        ProfileManager.ProfileItem defaultItem = null;
        Iterator<ProfileManager.ProfileItem> iterator = this.adapter.items.iterator();

        // If several items share a name, the last one in list order wins.
        while (iterator.hasNext())
        {
            ProfileManager.ProfileItem item = iterator.next();
            if (item.fileName.equals(savedName))
            	savedItem = item;
            if (item.fileName.equals(defaultName))
            	defaultItem = item;
        }
        // fall back to the platform default when no saved profile was found
        this.adapter.selectedItem = savedItem == null ? defaultItem : savedItem;
        // If neither name was found, selectedItem becomes null and the listener is not called.
        this.adapter.notifySelectionChanged();
    }
    		
}
