/*
 * Click handler that connects to the main activity's connectingServer with needDelay set, building
 * a fresh ConnectionFlags object on each click.
 */
package com.galsario.remote;

import android.content.DialogInterface;

import com.galsario.remote.bean.ConnectionFlags;

class ShareRequestClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ShareRequestClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        // With no server session, or a session whose server info is null, the click does nothing.
        if(activity.serverSession != null && activity.serverSession.getServerInfo() != null)
        {
            ConnectionFlags flags = new ConnectionFlags();
            flags.needDelay = true;
            activity.connectToServer(activity.connectingServer, flags);
        }
    }
}
