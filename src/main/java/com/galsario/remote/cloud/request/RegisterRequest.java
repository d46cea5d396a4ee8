/*
 * Creates a user account by posting email, password and confirmation as form fields. Only status
 * 422 is parsed, into the error list, which CloudRequest puts first in the response bundle. It
 * never retries, and it starts with succeeded set to false.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;

public class RegisterRequest extends CloudRequest {

    private String email = null;
    private String password = null;
    private String passwordConfirmation = null;

    public RegisterRequest(CloudAccess cloudAccount,
                           String email,
                           String password,
                           String passwordConfirmation) {

        super(cloudAccount);
        requestCode = 1;

        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;

        setPathSuffix("user");
        setContentType("user");
        setSucceeded(false);

        setMethod(HttpMethod.POST);
        // buildFormEntity URL-encodes these values as UTF-8 in the order they are added.
        addFormParam("email", email);
        addFormParam("password", password);
        addFormParam("password_confirmation", passwordConfirmation);
    }

    @Override
    public boolean shouldRetry(int status) {
        return false;
    }

    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {

        // A 422 body is parsed into the error list. The thread then sleeps 2 s; an interrupt ends
        // the wait early and stays set on the thread. Other statuses leave errors null.
        if (422 == statusCode) {
            this.errors = FulongXmlParser.parseErrors(inputStream, getCloudAccount());

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.parseResponse(inputStream, statusCode);
    }

}
