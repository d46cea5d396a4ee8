/*
 * Shows managed dialog 110 on the activity. Any exception from showDialog is ignored, so a failed
 * show is simply dropped.
 */
package com.galsario.remote;

class ShowDialog110Runnable implements Runnable
{
	final MainActivity activity;

	ShowDialog110Runnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run()
	{
		try
		{
			activity.showDialog(110);
		}
		catch (Exception e)
		{
			// ignore
		}
	}
}
