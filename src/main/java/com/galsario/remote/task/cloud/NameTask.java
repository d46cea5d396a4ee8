/*
 * Sends one RemoteWakeRequest carrying the given name, and finishes after its response using
 * HttpTask's default handling.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.RemoteWakeRequest;
import com.galsario.remote.task.HttpTask;

public class NameTask extends HttpTask
{
	private String					name           = null;

	public NameTask (CloudAccess _session, int taskId, String aName)
	{
		super (_session, taskId);

		name         = aName;

		request = new RemoteWakeRequest (_session, name);
	}
}
