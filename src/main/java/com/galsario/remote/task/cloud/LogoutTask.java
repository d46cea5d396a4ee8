/*
 * Sends one FeaturesRequest and finishes after its response, with no chaining of its own.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.FeaturesRequest;
import com.galsario.remote.task.HttpTask;

public class LogoutTask extends HttpTask
{
	public LogoutTask (CloudAccess _session, int taskId)
	{
		super (_session, taskId);

		request = new FeaturesRequest (_session);
	}
}
