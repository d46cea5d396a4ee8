/*
 * Sets an account's initial password with a POST to "initpassword", sending the email, token hash,
 * first password and device UUID as form fields. Rejections are parsed into errors and followed by
 * a two-second pause, and no retry is made.
 */
package com.galsario.remote.cloud.device;

import android.content.Context;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.request.CloudRequest;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitPasswordRequest extends CloudRequest {
    private static final Logger logger = LoggerFactory.getLogger("ST-Cloud");

    public InitPasswordRequest(CloudAccess cloudAccess, String email, String password, String firstPassword) {
        super(cloudAccess);

        requestCode = 52;
        setContentType("initpwd");
        maxRetries = 1;
        setMethod(HttpMethod.POST);
        setPathSuffix("initpassword");
        setSucceeded(false);

        addFormParam("email", email);
        // The password argument is sent under the field name "tokenhash".
        addFormParam("tokenhash", password);
        // The field name used for the first password depends on dataFlowEnabled of the instance
        // returned by CloudAccess.getInstance with a null context, not on the cloudAccess
        // argument.
        if (CloudAccess.getInstance((Context) null).dataFlowEnabled) {
            addFormParam("passwordv1", firstPassword);
        } else {
            addFormParam("password", firstPassword);
        }
        addFormParam("dev_uuid", cloudAccess.getDeviceUuid());
    }

    @Override
    public void parseResponse(InputStream responseBody, int ret) {
        logger.debug("CloudAccess::initPassword() - handleResponse - ret = " + ret);

        // Six codes count as rejections: 401, 403, 404, 406, 422 and 423. Each one has its error
        // body parsed and then blocks the thread for two seconds.
        if ((422 == ret) || (423 == ret)
                || (401 == ret) || (403 == ret)
                || (404 == ret) || (406 == ret)) {
            errors = FulongXmlParser.parseErrors(responseBody, getCloudAccount());
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        super.parseResponse(responseBody, ret);
    }

    @Override
    public boolean shouldRetry(int ret) {
        return false;
    }
}
