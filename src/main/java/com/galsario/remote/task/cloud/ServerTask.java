/*
 * Sends one DeleteSessionRequest for the given server, and finishes after its response with no
 * chaining of its own.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.DeleteSessionRequest;
import com.galsario.remote.task.HttpTask;

public class ServerTask extends HttpTask
{
	private String					server         = null;

	public ServerTask (CloudAccess _session, int taskId, String server)
	{
		super (_session, taskId);

		this.server = server;
		request     = new DeleteSessionRequest (_session, this.server);
	}
}
