/*
 * Sets up an HttpTask whose request is an InitPasswordRequest built from the access object,
 * domain, password and uuid.
 */
package com.galsario.remote.session.task;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.device.InitPasswordRequest;
import com.galsario.remote.task.HttpTask;

public class ProxyAuthConnection extends HttpTask {

    public ProxyAuthConnection(CloudAccess inAccess, int type, String domain, String pwd, String uuid)
	{
		super(inAccess, type);
        request = new InitPasswordRequest(inAccess, domain, pwd, uuid);
	}
}
