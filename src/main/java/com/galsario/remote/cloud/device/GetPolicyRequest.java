/*
 * Fetches this device's policy with a GET to "getpolicy", sending the device UUID as both "uuid"
 * and "dev_uuid". On a 200 response the parsed policy is stored in policy. For the STE product it
 * is also applied to the shared StePolicy and logged, before the base class sees the response.
 */
package com.galsario.remote.cloud.device;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.request.CloudRequest;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.policy.StePolicy;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPolicyRequest extends CloudRequest {
    private static final Logger logger = LoggerFactory.getLogger("ST-Cloud");

    public GetPolicyRequest(CloudAccess cloudAccess) {
        super(cloudAccess);

        requestCode = 53;
        maxRetries = 2;
        setMethod(HttpMethod.GET);
        setPathSuffix("getpolicy");
        setContentType("getpolicy");
        addQueryParam("uuid", cloudAccess.getDeviceUuid());
        addQueryParam("dev_uuid", cloudAccess.getDeviceUuid());
        setSucceeded(true);
    }

    @Override
    public void parseResponse(InputStream responseBody, int ret) {
        logger.trace("retCode=" + ret);

        if (200 == ret) {
            policy = FulongXmlParser.parsePolicy(responseBody);

            // The cast depends on getPolicy() returning a StePolicy whenever isSte() is true; a
            // null parse result skips this step entirely.
            if (ProductPolicy.PolicyProvider.isSte() && policy != null) {
                StePolicy StePolicy = (StePolicy) ProductPolicy.PolicyProvider.getPolicy();
                StePolicy.applyPolicy(policy);
                logger.trace("FulongGetPolicy result -- savePWD=" + StePolicy.isSavePassword() + ", framerate=" +
                        StePolicy.getFrameRate() + ", session_idle=" + StePolicy.getSessionIdle());
            }
        }

        super.parseResponse(responseBody, ret);
    }

    @Override
    public boolean shouldRetry(int ret) {
        // Retries every code except 200, 401, 403 and 404, so a 500 or 503 returns true and a 404
        // returns false.
        if ((200 != ret) && (401 != ret)
                && (403 != ret) && (404 != ret))
            return true;
        else
            return false;
    }
}
