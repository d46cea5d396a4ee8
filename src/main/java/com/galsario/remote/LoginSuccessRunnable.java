/*
 * Posted after a successful login. It schedules a refresh with zero delay and broadcasts that
 * offline mode is off.
 */
package com.galsario.remote;

class LoginSuccessRunnable implements Runnable
{
	final ActivityStateHandler owner;

	LoginSuccessRunnable(ActivityStateHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run()
	{
		MainActivity.logger.trace("Login successfully! turn on refresh timer..");
		owner.activity.refreshScheduler.scheduleRefreshIn(0L);
		owner.activity.broadcastOfflineMode(false);
	}
}
