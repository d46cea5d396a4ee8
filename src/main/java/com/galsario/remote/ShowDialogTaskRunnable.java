/*
 * Shows dialog 111 when the task state is 8 and dialog 112 for any other state; for example, state
 * 3 gives 112. The bundle carries only the task state, and show failures are ignored.
 */
package com.galsario.remote;

import android.os.Bundle;

import com.galsario.remote.task.Task;

class ShowDialogTaskRunnable implements Runnable
{
	final MainActivity activity;
	final Task.TaskStatus task;

	ShowDialogTaskRunnable(MainActivity activity, Task.TaskStatus task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run()
	{
		int id = (task.taskState == 8 ? 111 : 112);

		Bundle errorBundle = new Bundle();
		errorBundle.putInt("taskstate", task.taskState);

		try
		{
			activity.showDialog(id, errorBundle);
		}
		catch (Exception e)
		{
			// ignore
		}
	}
}
