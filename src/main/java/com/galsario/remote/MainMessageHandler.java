/*
 * Dispatches messages by their what code to MainActivity. Code 1 starts progress with the message
 * Bundle, 2 resets connection state, 4 reports an error, 1028 refreshes the server list and 1030
 * tells the refresh scheduler the network is back. Other codes are ignored, and every message
 * returns true.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class MainMessageHandler implements Handler.Callback {

    final MainActivity activity;

    MainMessageHandler(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean handleMessage(Message msg) {
        int state = msg.what;
        switch (state) {
            default:
                break;
            case 1:
                Bundle data = msg.getData();
                activity.onProgressStart(data);

                break;
            case 2:
                activity.resetConnectionState();

                break;
            case 4:
                // arg1 carries the error code. obj must be a String or null, or the cast throws
                // ClassCastException.
                activity.handleError(msg.arg1, (String) msg.obj);

                break;
            case 1028:
                activity.refreshServers();

                break;
            case 1030:
                activity.refreshScheduler.onNetworkRestored();
                break;
        }

        return true;
    }
}
