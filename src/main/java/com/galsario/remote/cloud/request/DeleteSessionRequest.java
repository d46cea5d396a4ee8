/*
 * Ends a session on a server by sending a DELETE to "rmsrs/<serverUuid>", and never retries.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;

import java.io.InputStream;

public class DeleteSessionRequest extends CloudRequest
{

	public DeleteSessionRequest(CloudAccess cloudAccess, String serverUuid)
	{
		super(cloudAccess);

		requestCode = 17;
		setContentType("delete");
		setMethod(HttpMethod.DELETE);
		setPathSuffix(String.format("rmsrs/%s", serverUuid));
		setSucceeded(true);
	}

	@Override
	public void parseResponse(InputStream responseBody, int ret)
	{
		// On 401, 403, 404, 406 or 422 the thread pauses for two seconds; no error body is parsed
		// here, unlike the sibling requests.
		if ((422 == ret) || (406 == ret) ||
				(401 == ret) || (403 == ret)
				|| (404 == ret)) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		super.parseResponse(responseBody, ret);
	}

	@Override
	public boolean shouldRetry(int ret)
	{
		return false;
	}
}
