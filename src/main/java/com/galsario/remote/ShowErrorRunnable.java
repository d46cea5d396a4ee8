/*
 * Reads the error list stored under BUNDLE_KEY_ERRORS in the task's extra data. It then broadcasts
 * an auth failure with the list's first message, or with null when no list is stored.
 */
package com.galsario.remote;

import com.galsario.remote.task.Task;

import java.util.List;

class ShowErrorRunnable implements Runnable
{
	final MainActivity activity;
	final Task.TaskStatus task;

	ShowErrorRunnable(MainActivity activity, Task.TaskStatus task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run()
	{
		List<String> errorMessages = (List<String>) task.extraData
				.getSerializable("BUNDLE_KEY_ERRORS");

		String firstErrorMessage = (errorMessages == null ? null
				: errorMessages.get(0));

		activity.broadcastAuthFailed(firstErrorMessage);
	}
}
