/*
 * Sends one TeamsRequest and finishes after its response, with no chaining of its own.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.TeamsRequest;
import com.galsario.remote.task.HttpTask;

public class VerifyTask extends HttpTask
{
	public VerifyTask (CloudAccess _session, int taskId)
	{
		super (_session, taskId);

		request = new TeamsRequest (_session);
	}
}
