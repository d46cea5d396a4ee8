/*
 * Holds a fixed text and, when run, broadcasts it as an auth failure through the owner's activity.
 */
package com.galsario.remote;

class StringCallbackRunnable implements Runnable
{
	final ActivityStateHandler owner;
	final String text;

	StringCallbackRunnable(ActivityStateHandler owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run()
	{
		owner.activity.broadcastAuthFailed(text);
	}
}
