/*
 * When posted, runs the activity's refreshMenuState to update the menu.
 */
package com.galsario.remote;

class ShowMainRunnable implements Runnable
{
	final MainActivity activity;

	ShowMainRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.refreshMenuState();
	}
}
