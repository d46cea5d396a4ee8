/*
 * Fetches the server list with a ServersRequest and chains one follow-up request when the response
 * calls for it.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.ApiResponse;
import com.galsario.remote.cloud.request.BeStatusRequest;
import com.galsario.remote.cloud.request.ServersRequest;
import com.galsario.remote.task.HttpTask;

public class FallbackTask extends HttpTask
{
	public FallbackTask (CloudAccess _session, int taskId)
	{
		super (_session, taskId);

		request = new ServersRequest (_session);
	}

    @Override
    public void onResponse(ApiResponse.ResponseState result)
    {
        super.onResponse(result);

        if(result==null) return;

        // Only a response with request code 7 and HTTP 500 adds a BeStatusRequest; any other
        // result ends the task.
        if( 7 == result.requestCode
                && 500 == result.httpCode) {
            request = new BeStatusRequest(getSession());
        }
    }
}
