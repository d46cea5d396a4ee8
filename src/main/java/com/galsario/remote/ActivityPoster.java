/*
 * Turns list item-edit callbacks into posts on the activity's UI handler. It reuses one lazily
 * built ScrollNextRunnable that is given this poster.
 */
package com.galsario.remote;

import com.galsario.remote.serverlist.ServerListAdapter;

class ActivityPoster implements ServerListAdapter.OnItemEditListener
{
	final MainActivity activity;
	private Runnable runnable;
	int pendingIndex;

	ActivityPoster(MainActivity activity) {
		this.activity = activity;
		runnable = null;
		pendingIndex = 0;
	}

	/**
	 * Each call overwrites pendingIndex, so if two edits arrive before the runnable runs, only the
	 * later index remains.
	 */
	private Runnable runnableFor(int itemIndex)
	{
		if (runnable == null)
		{
			runnable = new ScrollNextRunnable(this);
		}

		pendingIndex = itemIndex;
		return runnable;
	}

	@Override
	public void onItemEdit(int itemIndex)
	{
		activity.uiHandler.post(runnableFor(itemIndex));
	}
}
