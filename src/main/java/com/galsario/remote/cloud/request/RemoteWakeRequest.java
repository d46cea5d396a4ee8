/*
 * Wakes a server by sending a PUT to "remotewake/<serverUuid>". It parses the error body for 401,
 * 403 or 404 and never retries.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;

public class RemoteWakeRequest extends CloudRequest
{


	public RemoteWakeRequest(CloudAccess cloudAccess, String serverUuid)
	{
		super(cloudAccess);

		requestCode = 23;
		setMethod(HttpMethod.PUT);
		// The server UUID goes into the path exactly as passed, without encoding.
		setPathSuffix(String.format("remotewake/%s", serverUuid));
		setContentType("remotewake");
		setSucceeded(true);
	}

	@Override
	public void parseResponse(InputStream responseBody, int ret)
	{
		if ((401 == ret) || (403 == ret)
				|| (404 == ret)) {
			errors = FulongXmlParser.parseErrors(responseBody, getCloudAccount());
		}

		super.parseResponse(responseBody, ret);
	}

	@Override
	public boolean shouldRetry(int ret)
	{
		return false;
	}
}
