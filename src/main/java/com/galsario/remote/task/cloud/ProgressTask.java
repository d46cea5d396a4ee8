/*
 * Sends one PriceRequest that receives the ProgressListener, the password and the user name, and
 * finishes after its response.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.PriceRequest;
import com.galsario.remote.task.HttpTask;

public class ProgressTask extends HttpTask
{
	private String					userName       = null;
	private String					password       = null;
	private ProgressListener 		apiState       = null;

	/**
	 * The password comes before the user name here, and both are passed to PriceRequest in that
	 * same order.
	 */
	public ProgressTask (CloudAccess session, int taskId, ProgressListener apiState,
                        String password, String userName)
	{
		super (session, taskId);

		this.apiState = apiState;
		this.password = password;
		this.userName = userName;

 		request = new PriceRequest (session, this.apiState, this.password, this.userName);
	}

	/**
	 * Callback handed to PriceRequest, which reports progress per request tag as a float.
	 */
	public interface ProgressListener
	{
		/**
		 * Reports the current progress of the request.
		 * @param percent	The progress.
		 */
		public void onProgress (String requestTag, float percent);
	}
}
