/*
 * Fetches a crisis status XML from a separate status host, not the account's cloud API, keyed by
 * locale and account name. A 200 body goes to the crisis parser, and any other status resets the
 * user state. It never retries, and it sets no result field, so CloudRequest records an empty
 * bundle.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.portal.FulongUserHolder;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class BeStatusRequest extends CloudRequest {

    public BeStatusRequest(CloudAccess cloudAccount) {
        super(cloudAccount);
        this.requestCode = 100;

        // Always uses the galsario2 name, whatever account type is configured. A locale of en_US
        // becomes "en-US", giving be-status/en-US/galsario2/be-status.xml on the fixed base.
        String accountName = CloudAccess.AccountType.galsario2.name();
        Locale localeObj = Locale.getDefault();
        String localeName = localeObj.toString().replace('_', '-');
        try {
            // A system property can replace the default base. If the value is not a valid URI, the
            // cloud API URI set by the superclass stays in place.
            setUri(new URI(System.getProperty(AppConfig.BE_STATUS_URL_PROPERTY, "http://be-status.vendor.example/")));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        setPathSuffix(String.format("be-status/%s/%s/be-status.xml", localeName, accountName));

        setContentType("CDN");
        setMethod(HttpMethod.GET);

        setSucceeded(true);

    }

    @Override
    public boolean shouldRetry(int status) {
        return false;
    }

    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {
        // Parses the body into no result field, so the response bundle built by CloudRequest stays
        // empty whatever the status.
        if (HttpURLConnection.HTTP_OK == statusCode) {
            FulongXmlParser.parseSystemCrisis(inputStream);

        } else {
            // Be return error
            FulongUserHolder.resetUserState();

        }


        super.parseResponse(inputStream, statusCode);

    }
}
