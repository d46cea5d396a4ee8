/*
 * Runs on the UI handler and passes whether the server list adapter is empty to the refresh
 * scheduler.
 */
package com.galsario.remote;

class ServerListRefreshTask implements Runnable {

    final ServerListDataObserver observer;

    ServerListRefreshTask(ServerListDataObserver observer) {
        this.observer = observer;
    }
    @Override
    public void run() {

        // Zero items counts as cleared: 0 items passes true, 3 items passes false.
        boolean isCleared = observer.activity.serverListAdapter.getCount() == 0;
        observer.activity.refreshScheduler.showRefreshState(isCleared);
    }
}
