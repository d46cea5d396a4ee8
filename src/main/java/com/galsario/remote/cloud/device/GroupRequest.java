/*
 * Requests one group's server list with a GET to "group/<id>.xml" carrying the device UUID.
 * Depending on the status code, the reply becomes either server entries or error entries, and no
 * retry is made.
 */
package com.galsario.remote.cloud.device;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.request.CloudRequest;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;

public class GroupRequest extends CloudRequest {
    private String groupId;

    public GroupRequest(CloudAccess cloudAccess, String groupId) {
        super(cloudAccess);

        requestCode = 50;
        setContentType("group");
        maxRetries = 1;
        this.groupId = groupId;

        setMethod(HttpMethod.GET);
        // The group ID is inserted unencoded, so an ID of "42" gives the path "group/42.xml".
        setPathSuffix(String.format("group/%s.xml", this.groupId));
        addQueryParam("dev_uuid", cloudAccess.getDeviceUuid());
        setSucceeded(true);
    }

    @Override
    public void parseResponse(InputStream responseBody, int ret) {
        // Only 200 fills servers and only the six listed failure codes fill errors; any other code
        // leaves both untouched before the base class runs.
        switch (ret) {
            case 200:
                servers = FulongXmlParser.parseServer(responseBody, groupId, getCloudAccount());
                break;

            case 401:
            case 403:
            case 404:
            case 422:
            case 406:
            case 402:
                errors = FulongXmlParser.parseErrors(responseBody, getCloudAccount());
                break;

            default:
                break;
        }

        super.parseResponse(responseBody, ret);
    }

    @Override
    public boolean shouldRetry(int ret) {
        return false;
    }
}
