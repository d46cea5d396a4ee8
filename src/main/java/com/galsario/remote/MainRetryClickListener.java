/*
 * Click handler that calls wakeUpAndConnect with the main activity's connectingServer, read when
 * the click happens rather than at construction.
 */
package com.galsario.remote;

import android.content.DialogInterface;

class MainRetryClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainRetryClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton)
    {
        activity.wakeUpAndConnect(activity.connectingServer);
    }
}
