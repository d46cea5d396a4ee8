package com.galsario.remote;

import com.galsario.remote.serverlist.ServerListAdapter;

class ServerListRefreshListener implements ServerListAdapter.OnRefreshListener
{
    final MainActivity activity;

    ServerListRefreshListener(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * A refresh request from the list schedules a refresh with a delay of 0, ahead of a queued
     * periodic one.
     */
    public void onRefresh()
    {
        activity.refreshScheduler.cancelPendingRefresh();
        activity.refreshScheduler.scheduleRefreshIn(0L);
    }
}
