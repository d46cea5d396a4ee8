/*
 * Sets up an HttpTask whose request is a GroupRequest for the given group id; the type goes
 * unchanged to HttpTask.
 */
package com.galsario.remote.session.task;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.device.GroupRequest;
import com.galsario.remote.task.HttpTask;

public class TokenConnection extends HttpTask {

    public TokenConnection(CloudAccess inAccess, int type, String groupID) {
		super(inAccess, type);
		request = new GroupRequest(inAccess, groupID);
	}

}
