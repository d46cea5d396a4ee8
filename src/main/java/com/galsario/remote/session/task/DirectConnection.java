/*
 * Sets up an HttpTask to send a GetPolicyRequest for the given CloudAccess; the type is passed
 * unchanged to HttpTask.
 */
package com.galsario.remote.session.task;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.device.GetPolicyRequest;
import com.galsario.remote.task.HttpTask;

public class DirectConnection extends HttpTask {

    public DirectConnection(CloudAccess inAccess, int type) {
		super(inAccess, type);
		request = new GetPolicyRequest(inAccess);
	}

}
