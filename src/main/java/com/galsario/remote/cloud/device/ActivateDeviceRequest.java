/*
 * Registers this device under an account by sending a PUT "activate" request with an XML body.
 * Both constructors set the same request options and fill the four fields. They URL-encode the
 * device UUID and only then call buildXml, so the body captures the fields as they stand at
 * construction. parseResponse collects server errors for 401 and 422 and pauses before handing the
 * response to the base class, and shouldRetry declines every retry.
 */
package com.galsario.remote.cloud.device;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.request.CloudRequest;
import com.galsario.remote.crypto.HashUtil;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivateDeviceRequest extends CloudRequest {
    private static final Logger logger = LoggerFactory.getLogger("ST-Cloud");

    private String email = null;
    /**
     * Holds the SHA-1 hex of the secret when the one-argument constructor is used, or the caller's
     * value as given when the four-argument one is used.
     */
    private String tokenHash = null;
    /**
     * Stored already URL-encoded, so buildXml inserts it without XML escaping.
     */
    private String devUuid = null;
    private String platform = null;

    public ActivateDeviceRequest(CloudAccess cloudAccess) {
        super(cloudAccess);

        // This local shadows the field until it is copied in below; if hashing throws, it keeps
        // the raw value returned by getSecret().
        String tokenHash = cloudAccess.getSecret();

        try {
            byte[] hashValue = HashUtil.sha1(tokenHash.getBytes());
            tokenHash = ByteUtils.bytesToHex(hashValue);
        } catch (Exception e) {
            // ignored
        }

        setMethod(HttpMethod.PUT);
        requestCode = 51;
        maxRetries = 1;
        setPathSuffix("activate");
        setContentType("activate");
        setSucceeded(false);

        this.email = cloudAccess.getClientId();
        this.tokenHash = tokenHash;
        // For an OS release of "13" this gives "android/13".
        this.platform = "android/" + cloudAccess.getOsRelease();
        this.devUuid = cloudAccess.getDeviceUuid();

        try {
            // URLEncoder turns a space into "+" and, for example, "{" into "%7B"; if encoding
            // throws, the unencoded UUID is kept.
            this.devUuid = URLEncoder.encode(this.devUuid, "UTF-8");
        } catch (Exception e) {
            logger.error("Encoding failed:" + e.toString());
        }

        // Must run last, because buildXml reads every field set above.
        setXmlBody(buildXml());
    }

    /**
     * Takes the client ID and token hash from the caller and uses the token hash as given, without
     * hashing it.
     */
    public ActivateDeviceRequest(CloudAccess cloudAccess, String clientId, String tokenHash, String deviceUuid) {
        super(cloudAccess);

        setMethod(HttpMethod.PUT);
        requestCode = 51;
        maxRetries = 1;
        setPathSuffix("activate");
        setContentType("activate");
        setSucceeded(false);

        this.email = clientId;
        this.tokenHash = tokenHash;
        this.platform = "android/" + cloudAccess.getOsRelease();
        this.devUuid = cloudAccess.getDeviceUuid();

        try {
            this.devUuid = URLEncoder.encode(this.devUuid, "UTF-8");
        } catch (Exception e) {
            logger.error("CloudAccess:Encoding failed:" + e.toString());
        }

        setXmlBody(buildXml());
    }

    private String buildXml() {
        String xml = new String();

        // Only the user name and device name pass through escapeXml; the other values are inserted
        // as stored. A null returned by escapeXml becomes the text "null" through string
        // concatenation.
        xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "<activate>" + "<username>"
                + escapeXml(this.email) + "</username>"
                + "<dev_uuid>" + this.devUuid + "</dev_uuid>"
                + "<tokenhash>" + tokenHash + "</tokenhash>" + "<platform>" + this.platform
                + "</platform>" + "<name>" + escapeXml(getCloudAccount().getDeviceName()) + "</name>"
                + "</activate>";

        return xml;
    }

    // Escapes the characters that would break the XML body
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first; otherwise the "&" in "&lt;" and "&gt;" would be escaped a second
        // time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void parseResponse(InputStream responseBody, int ret) {
        logger.error("CloudAccess::activateDevice() - handleResponse - ret = " + ret);

        // On 401 or 422 the error body is parsed into errors, then the calling thread blocks for
        // two seconds before the base class runs.
        if ((422 == ret) || (401 == ret)) {
            errors = FulongXmlParser.parseErrors(responseBody, getCloudAccount());
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }

        super.parseResponse(responseBody, ret);
    }

    @Override
    public boolean shouldRetry(int ret) {
        // Never retried, whatever the status code.
        return false;
    }
}
