/*
 * Runnable that acts only when the activity's fastRefresh flag is set and the selected server is
 * null or not online: it closes dialog 100, sends message 2 to the UI handler and shows dialog
 * 109.
 */
package com.galsario.remote;

import android.os.Bundle;

class ConnectTimeoutTask implements Runnable {
    final MainActivity activity;

    ConnectTimeoutTask(MainActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        MainActivity.logger.trace("");
        if(activity.fastRefresh && (activity.selectedServer == null || !activity.selectedServer.isOnline()))
        {
            try
            {
                activity.dismissDialog(100);
            }
            catch(Exception exception) { }
            activity.uiHandler.sendEmptyMessage(2);
            Bundle bundle = new Bundle();
            // The ExtraStr key is present but holds null, so dialog 109 gets no extra text.
            bundle.putString("ExtraStr", null);
            activity.showDialog(109, bundle);
        }
    }
}
