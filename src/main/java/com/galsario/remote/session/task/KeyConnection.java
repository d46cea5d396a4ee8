/*
 * Sets up an HttpTask whose request is a WolRequest for the given group id; the type goes
 * unchanged to HttpTask.
 */
package com.galsario.remote.session.task;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.device.WolRequest;
import com.galsario.remote.task.HttpTask;

public class KeyConnection extends HttpTask {

    public KeyConnection(CloudAccess inAccess, int type, String groupID) {
		super(inAccess, type);
		request = new WolRequest(inAccess, groupID);
	}
}
