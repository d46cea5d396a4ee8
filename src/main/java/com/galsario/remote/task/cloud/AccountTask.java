/*
 * Registers a cloud account by sending one RegisterRequest built from the user name, the password
 * and the password confirmation. It adds no response handling of its own, so the task ends after
 * that response.
 */
package com.galsario.remote.task.cloud;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.request.RegisterRequest;
import com.galsario.remote.task.HttpTask;

public class AccountTask extends HttpTask
{
	private String					userName              = null;
	private String					password              = null;
	private String					passwordConfirmation  = null;

	public AccountTask (CloudAccess _session, int taskId, String u, String p, String c)
	{
		super (_session, taskId);

		userName             = u;
		password             = p;
		passwordConfirmation = c;

		request = new RegisterRequest (_session, userName, password, passwordConfirmation);
	}
}
