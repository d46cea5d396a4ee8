/*
 * Asks the cloud to wake a named host with a GET to "wol/<host>.xml", with the device UUID in the
 * query string. Only failures are read: six error codes are parsed into errors, and nothing is
 * retried.
 */
package com.galsario.remote.cloud.device;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.request.CloudRequest;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WolRequest extends CloudRequest {
    private static final Logger logger = LoggerFactory.getLogger("ST-Cloud");
    /**
     * Stays null if URL encoding fails, and String.format then writes "null" into the path.
     */
    private String encodedName = null;

    public WolRequest(CloudAccess cloudAccess, String hostname) {
        super(cloudAccess);

        requestCode = 54;

        try {
            // The host name is URL-encoded for a path segment, so "my pc" becomes "my%20pc".
            encodedName = URLEncoder.encode(hostname, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            logger.error("encode failed" + e);
        }
        setMethod(HttpMethod.GET);
        // The query string is built into the path suffix by hand rather than through
        // addQueryParam, and the device UUID is inserted as returned, without encoding.
        setPathSuffix(String.format(Locale.US, "wol/%s.xml?dev_uuid=%s", encodedName, cloudAccess.getDeviceUuid()));

        setContentType("wol");
        setSucceeded(true);
    }

    @Override
    public void parseResponse(InputStream responseBody, int ret) {
        // A 200 or any other unlisted code reads nothing here and goes straight to the base class.
        switch (ret) {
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
