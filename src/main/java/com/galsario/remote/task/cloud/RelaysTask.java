/*
 * Sends one RelaySourceRequest for the given server host and exposes its parsed relays.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.RelaySourceRequest;
import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.task.HttpTask;

public class RelaysTask extends HttpTask
{
	public RelaysTask (CloudAccess _session, int taskId, String serverHost)
	{
		super (_session, taskId);

		request = new RelaySourceRequest (_session, serverHost);
	}

	/**
	 * Returns null whenever no request is held, including after HttpTask.onResponse has cleared
	 * it.
	 */
	public FulongRelays getRelays ()
	{
		return (request != null) ? ((RelaySourceRequest) request).getRelays () : null;
	}
}
