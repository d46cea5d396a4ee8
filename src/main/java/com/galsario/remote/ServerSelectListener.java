/*
 * Handles taps in the server list. A server with an offline server is stored in connectingServer
 * and handed to dialog 108. Any other server is connected to at once with default ConnectionFlags.
 */
package com.galsario.remote;

import com.galsario.remote.bean.ConnectionFlags;
import com.galsario.remote.serverlist.ServerListItem;
import com.galsario.remote.serverlist.ServerListView;

class ServerSelectListener implements ServerListView.ServerClickListener {

    final MainActivity activity;

    ServerSelectListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onServerClicked(ServerListItem selectedServer) {
        ConnectionFlags connectFlags = new ConnectionFlags();
        if (selectedServer.hasOfflineServer()) {
            activity.connectingServer = selectedServer;
            // The connection does not start here. The dialog reads activity.connectingServer, so
            // it must be set first.
            activity.showDialog(108);

        } else {
            activity.connectToServer(selectedServer, connectFlags);
        }
    }
}
