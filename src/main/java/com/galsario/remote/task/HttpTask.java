/*
 * Sends cloud requests one after another. execute submits the current request, and handleResponse
 * receives its result. startTask then publishes a TaskStatus, lets onResponse choose the next
 * request, and either submits it or reports completion. Subclasses set the request field in their
 * constructor and may replace it in onResponse. Each instance owns its own CloudClient, whose
 * certificate callback writes into this task.
 */
package com.galsario.remote.task;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.ApiResponse;
import com.galsario.remote.api.request.BaseRequest;
import com.galsario.remote.cloud.CloudClient;
import com.galsario.remote.cloud.RequestSubmitter;
import com.galsario.remote.policy.ProductPolicy;

public abstract class HttpTask extends Task
{
	private         CloudAccess                   session         = null;

	private final   RequestSubmitter              responseHandler;

	protected       BaseRequest                   request         = null;
	protected       boolean                       cancelled       = false;

	protected HttpTask (CloudAccess session, int taskId)
    {
		super (taskId);

		this.session  = session;

        // The CertificateListener keeps the server certificate chain on this task so that
        // getCertificates can return it.
        responseHandler = new CloudClient(this.session.getContext());
        ((CloudClient) responseHandler).setServerCertListener(new CertificateListener(this));
	}

	@Override
	public void cancel ()
	{
        // Once this flag is set, handleResponse ignores results, so no further state or done
        // notification follows.
        cancelled = true;

        if( request != null) request.cancel();
	}

	public CloudAccess getSession ()
	{
		return session;
	}

    /**
     * Clears the request so the chain ends, unless an override assigns a new one after calling
     * this.
     */
    protected void onResponse(ApiResponse.ResponseState result)
    {
        request = null;
    }

    @Override
    public void execute()
    {
        if( request != null) {
            request.setListener(this);
            responseHandler.submit(request);
        }
    }

	public final void handleResponse (ApiResponse.ResponseState response)
	{
	    if( !cancelled) {
	        startTask(response);
        }
	}

    private void startTask(ApiResponse.ResponseState result)
    {
        taskState = new TaskStatus (taskId, result, mapErrorCode(result.requestCode, result.httpCode));

        notifyListenerState();

        // onResponse must run before the null check below, because it decides whether another
        // request follows.
        onResponse(request.getResponse());

        if (request != null)
            execute();
        else
            notifyListenerDone();
    }

	/**
	 * Unlisted HTTP codes map to 7. For example, 423 maps to 9 only under the Ste policy and
	 * otherwise also maps to 7.
	 */
	protected int mapErrorCode (int reqCode, int httpCode)
	{
		int				taskCode = 7;

		switch (httpCode) {
		case 200:		// HTTP_SUCCEEDED
			taskCode = 1;
			break;

		case 401:		// HTTP_UNAUTHORIZED
		case 403:		// HTTP_FORBIDDEN
		case 404:		// HTTP_NOT_FOUND
			taskCode = 2;
			break;

		case 402:
			taskCode = 3;
			break;

		case 406:
			taskCode = 4;
			break;

		case 407:
			taskCode = 5;
			break;

        case 408:
            taskCode = 6;
            break;

        case 423:
            if( ProductPolicy.PolicyProvider.isSte())
                taskCode = 9;
            else
                taskCode = 7;
            break;

        case 500:
            taskCode = 8;
            break;

        // negative codes are reported by the client, not by the server
        case -100:
            taskCode = 10;
            break;

        case -99:
            taskCode = 11;
            break;

        case -98:
            taskCode = 12;
            break;

		case -97:
			taskCode = 13;
			break;
		}

		return taskCode;
	}
}
