/*
 * Runs the owner activity's exitApp with both flags false.
 */
package com.galsario.remote;

class RefreshRunnable implements Runnable
{
	final ActivityStateHandler owner;

	RefreshRunnable(ActivityStateHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.activity.exitApp(false, false);
	}

}
