/*
 * Watches the server list adapter's data set. On both change and invalidation it posts a task to
 * the activity's UI handler, and that task updates the refresh indicator from the adapter's item
 * count.
 */
package com.galsario.remote;

import android.database.DataSetObserver;

class ServerListDataObserver extends DataSetObserver {

    final MainActivity activity;
    /**
     * Built during field initialization, before activity is assigned. This works because the task
     * reads observer.activity only when it runs. The same instance is posted for every
     * notification.
     */
    private Runnable refreshTask = new ServerListRefreshTask(this);

    ServerListDataObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.uiHandler.post(refreshTask);
        super.onChanged();
    }

    @Override
    public void onInvalidated() {
        activity.uiHandler.post(refreshTask);
        super.onInvalidated();
    }
}
