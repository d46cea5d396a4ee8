/*
 * Requests a password reset with a GET to "reset", carrying the email as a query parameter. A 404
 * or 422 reply blocks the thread for two seconds, no error body is read, and no retry is made.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;

import java.io.InputStream;

public class ResetPasswordRequest extends CloudRequest {

    public ResetPasswordRequest(CloudAccess cloudAccess, String email) {
        super(cloudAccess);

        requestCode = 14;
        setMethod(HttpMethod.GET);
        setPathSuffix("reset");
        setContentType("reset");
        addQueryParam("email", email);
        setSucceeded(false);

    }

    @Override
    public void parseResponse(InputStream responseBody, int ret) {
        if ((422 == ret) || (404 == ret)) {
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
