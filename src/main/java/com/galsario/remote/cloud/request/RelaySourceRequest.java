/*
 * Fetches relay information for one source id, adding the device UUID when the policy reports STE.
 * The parsed relays stay on this object for getRelays and do not go into the response bundle. It
 * never retries.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class RelaySourceRequest extends CloudRequest {

    private String sourceId;
    private FulongRelays relays;

    public RelaySourceRequest(CloudAccess cloudAccount,
                              String sourceId) {

        super(cloudAccount);
        this.requestCode = 9;
        this.sourceId = sourceId;

        setMethod(HttpMethod.GET);
        setPathSuffix("relaysrc");
        setContentType("relaysrc");

        this.addQueryParam("id", this.sourceId);
        if (ProductPolicy.PolicyProvider.isSte()) {
            this.addQueryParam("dev_uuid", cloudAccount.getDeviceUuid());
        }

        this.setSucceeded(true);

    }


    @Override
    public boolean shouldRetry(int status) {
        return false;
    }

    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {
        if (HttpURLConnection.HTTP_OK == statusCode) {
            this.relays = FulongXmlParser.parseRelays(inputStream);

        }

        super.parseResponse(inputStream, statusCode);

    }

    /**
     * Null unless the reply was 200 and the parser returned a value.
     */
    public FulongRelays getRelays() {
        return relays;
    }
}
