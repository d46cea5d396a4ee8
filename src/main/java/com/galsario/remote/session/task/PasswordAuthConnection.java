/*
 * Sets up an HttpTask whose request is an ActivateDeviceRequest built from the access object,
 * user, password and uuid.
 */
package com.galsario.remote.session.task;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.device.ActivateDeviceRequest;
import com.galsario.remote.task.HttpTask;

public class PasswordAuthConnection extends HttpTask {

    public PasswordAuthConnection(CloudAccess inAccess, int type, String user, String pwd, String uuid)
    {
        super(inAccess, type);
        request = new ActivateDeviceRequest(inAccess, user, pwd, uuid);
    }
}
