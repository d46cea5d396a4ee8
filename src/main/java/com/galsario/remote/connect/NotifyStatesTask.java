/*
 * Runs every ConnState that ConnectManager reports as active, in list order, on this task's
 * thread, passing the manager to each. A null list means nothing runs.
 */
package com.galsario.remote.connect;

import java.util.Iterator;
import java.util.List;

class NotifyStatesTask implements Runnable {

    final ConnectManager owner;

    NotifyStatesTask(ConnectManager owner) {
        this.owner = owner;
    }

    public void run() {
        List<ConnectManager.ConnState> connections = owner.getActiveStates();
        if (connections != null) {
            Iterator<ConnectManager.ConnState> iter = connections.iterator();
            while (iter.hasNext()) {
                ConnectManager.ConnState state = iter.next();
                state.run(owner);
            }
        }
    }
}
