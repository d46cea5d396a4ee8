/*
 * Background task started by the adapter's constructor. It gathers the user profiles, newest
 * first, then the built-ins from the platform's asset folder, and posts each one to the adapter's
 * handler. Calling getData here parses each profile off the UI thread and caches the result inside
 * the item; items that fail to parse are never posted.
 */
package com.galsario.remote.xpad.bar;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

class ProfileLoader
    implements Runnable
{
    final ProfileManagerAdapter adapter;

    ProfileLoader(ProfileManagerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void run()
    {
        ProfileManagerAdapter.logger.trace("ProfileManagerAdapter::Runnable::run+");
        String prefPath;
        if (3 == this.adapter.platform)
            prefPath="profiles/mac";
        else
            prefPath="profiles/win";
        ArrayList<ProfileManager.ProfileItem> itemList = new ArrayList<ProfileManager.ProfileItem>();
        this.adapter.profileManager.loadExternal(itemList);
        this.adapter.profileManager.loadBuiltins(itemList,prefPath);
        Iterator<ProfileManager.ProfileItem> it = itemList.iterator();
        
        while(true)
        {
            if (it.hasNext())
            {
                ProfileManager.ProfileItem item = (ProfileManager.ProfileItem)it.next();
                if ((item == null) || (item.getData() == null) ) continue;   
                Message msg = this.adapter.handler.obtainMessage(1);
                Bundle data = new Bundle();
                data.putSerializable("Item", item);
                msg.setData(data);
                msg.sendToTarget();
                continue;
            }
        
            // Posted after every item message on the same handler, so the finish step sees the
            // complete list.
            this.adapter.handler.obtainMessage(2).sendToTarget();
            ProfileManagerAdapter.logger.trace("ProfileManagerAdapter::Runnable::run-");
            break;
        }
    }
}
