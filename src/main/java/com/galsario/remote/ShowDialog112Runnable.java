/*
 * Shows dialog 112 with an error bundle holding the task state, the API state and the first error
 * text from AppConfig.getFirstError. Exceptions from showDialog are ignored, so a failed show
 * leaves no trace.
 */
package com.galsario.remote;

import android.os.Bundle;

import com.galsario.remote.task.Task;
import com.galsario.remote.utils.AppConfig;

class ShowDialog112Runnable implements Runnable
{
	final MainActivity activity;
	final Task.TaskStatus task;

	ShowDialog112Runnable(MainActivity activity, Task.TaskStatus task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run()
	{
		Bundle errorBundle = new Bundle();
		errorBundle.putInt("taskstate", task.taskState);
		errorBundle.putInt("apiState", task.apiState);
		errorBundle.putString("errMsg", AppConfig.getFirstError(task));

		try
		{
			activity.showDialog(112, errorBundle);
		}
		catch (Exception e)
		{
			// ignore
		}
	}
}
