/*
 * Downloads the feature licenses, stamps each with the client id as its account, and passes the
 * list to FeatureChecker for that account. It allows up to three retries, and retries any status
 * other than 200, 401, 403 and 404.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.bean.FeatureLicense;
import com.galsario.remote.cloud.portal.FeatureChecker;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class FeaturesRequest extends CloudRequest {


    public FeaturesRequest(CloudAccess cloudAccount) {
        super(cloudAccount);
        this.requestCode = 10;
        this.maxRetries = 3;

        setMethod(HttpMethod.GET);
        setPathSuffix("features");
        setContentType("features");

        if (ProductPolicy.PolicyProvider.isSte()) {
            // The device UUID is added only when the product policy reports STE.
            addQueryParam("dev_uuid", cloudAccount.getDeviceUuid());

        }

        setSucceeded(true);

    }


    @Override
    public boolean shouldRetry(int status) {
        // Example: a 500, or the status 0 recorded after a parse exception, returns true and
        // retries while retries are left. A 401 returns false, so that failure is final.
        return !(HttpURLConnection.HTTP_OK == status
                || HttpURLConnection.HTTP_UNAUTHORIZED == status
                || HttpURLConnection.HTTP_FORBIDDEN == status
                || HttpURLConnection.HTTP_NOT_FOUND == status);
    }

    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {
        if (HttpURLConnection.HTTP_OK == statusCode) {
            this.features = FulongXmlParser.parseFeatures(inputStream);

            CloudAccess cloudAccount = getCloudAccount();
            // update device features
            String account = cloudAccount.getClientId();
            // FeatureChecker is called even when parsing returns null, and it then gets that null
            // list.
            if (null != this.features) {
                if (0 < this.features.size()) {
                    for (FeatureLicense fbean : this.features) {
                        fbean.setAccount(account);
                    }
                }

            }

            FeatureChecker.getInstance().updateFeatureList(cloudAccount.getContext(),
                    account, this.features);

        }

        super.parseResponse(inputStream, statusCode);
    }

}
