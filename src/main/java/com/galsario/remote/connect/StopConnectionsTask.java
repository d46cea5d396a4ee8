/*
 * Shuts down ConnectManager's connection states. It releases every registered state, then waits
 * for the handler thread to end before it clears the registry and errors and marks the manager
 * stopped and not running. If the join throws, the registry, errors and flags keep their values.
 */
package com.galsario.remote.connect;

import java.util.Iterator;
import java.util.Map;

class StopConnectionsTask implements Runnable {

    final ConnectManager owner;

    StopConnectionsTask(ConnectManager owner) {
        this.owner = owner;
    }

    public void run() {
        Iterator<Map.Entry<String, ConnectManager.ConnState>> iter = owner.connections
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ConnectManager.ConnState> entry = iter.next();
            entry.getValue().release();
        }

        try {
            owner.handlerThread.join();
            owner.connections.clear();

            owner.lastError = null;
            owner.lastErrorMessage = null;

            owner.state = ConnectManager.ConnectState.STOP;
            owner.running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
