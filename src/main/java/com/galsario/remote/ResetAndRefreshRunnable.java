/*
 * Clears the activity's refreshing flag before calling refreshMenuState, so the menu is rebuilt
 * with refreshing already false.
 */
package com.galsario.remote;

class ResetAndRefreshRunnable implements Runnable
{
	final ActivityStateHandler owner;

	ResetAndRefreshRunnable(ActivityStateHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.activity.refreshing = false;
		owner.activity.refreshMenuState();
	}
}
