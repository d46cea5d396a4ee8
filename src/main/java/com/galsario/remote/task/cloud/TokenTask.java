/*
 * Sends one ResetPasswordRequest with the given token, and finishes after its response using
 * HttpTask's default handling.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.ResetPasswordRequest;
import com.galsario.remote.task.HttpTask;

public class TokenTask extends HttpTask
{
	private String					token;

	public TokenTask (CloudAccess _session, int taskId, String t)
	{
		super (_session, taskId);

		token      = t;
		request    = new ResetPasswordRequest (_session, token);
	}
}
