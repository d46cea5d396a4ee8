/*
 * Sends a VerifyRequest first and, once it succeeds, a PurchaseRequest carrying the stored
 * name-value pairs.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.ApiResponse;
import com.galsario.remote.cloud.request.PurchaseRequest;
import com.galsario.remote.cloud.request.VerifyRequest;
import com.galsario.remote.task.HttpTask;

import org.apache.http.NameValuePair;

import java.util.List;

public class TagsTask extends HttpTask
{
	private List<NameValuePair>					tags;

	public TagsTask (CloudAccess session, int taskId, List<NameValuePair> tags)
	{
		super (session, taskId);

		this.tags = tags;

		request = new VerifyRequest (session);
	}

    @Override
    public void onResponse(ApiResponse.ResponseState result)
    {
        super.onResponse(result);

        if(result==null) return;

        // Only a successful response with request code 2 chains the PurchaseRequest; any other
        // response ends the task.
        if( 2 == result.requestCode && result.success)
            request = new PurchaseRequest(getSession(), tags);
    }
}
