/*
 * Runnable that smoothly scrolls the activity's server list to one past the holder's pendingIndex,
 * reading that index when it runs.
 */
package com.galsario.remote;

class ScrollNextRunnable implements Runnable
{
    final ActivityPoster holder;

    ScrollNextRunnable(ActivityPoster activityposter)
    {
        holder = activityposter;
    }

    public void run()
    {
        holder.activity.serverListView.smoothScrollToPosition(holder.pendingIndex + 1);
    }
}
