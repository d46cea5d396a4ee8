/*
 * Fetches teams with a GET to the teams path and parses a 200 body into the teams field.
 * CloudRequest then puts it in the response bundle, because no result field with higher priority
 * is set. It never retries.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class TeamsRequest extends CloudRequest {

    public TeamsRequest(CloudAccess cloudAccount) {
        super(cloudAccount);

        requestCode = 25;
        setMethod(HttpMethod.GET);
        setPathSuffix("teams");
        setContentType("teams");

        setSucceeded(true);
    }

    @Override
    public boolean shouldRetry(int status) {
        return false;
    }

    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {
        if (HttpURLConnection.HTTP_OK == statusCode) {
            this.teams = FulongXmlParser.parseTeams(inputStream);

        }

        super.parseResponse(inputStream, statusCode);
    }

}
