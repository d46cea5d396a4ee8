/*
 * Base for requests to the cloud API. The constructor takes the user agent, base URI and
 * Authorization value from a CloudAccess, and subclasses add the path, method and parameters.
 * Subclass parseResponse overrides fill one of the protected result fields, then call this class's
 * parseResponse. That method puts the first non-null result into a Bundle and records a
 * ResponseState whose success means status 200. BaseRequest closes the stream last.
 */
package com.galsario.remote.cloud.request;

import android.os.Bundle;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.ApiResponse;
import com.galsario.remote.api.request.BaseRequest;
import com.galsario.remote.bean.FeatureLicense;
import com.galsario.remote.bean.FulongPromoBean;
import com.galsario.remote.bean.GroupServerBean;
import com.galsario.remote.bean.PromoInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.xml.FulongPolicy;
import com.galsario.remote.cloud.xml.FulongTeams;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public abstract class CloudRequest extends BaseRequest {

    /**
     * Result slots filled by subclasses. Only one of them reaches the response bundle, in the
     * order parseResponse checks them; groups go in only alongside servers.
     */
    protected List<String> errors = null;
    protected List<ServerBean> servers = null;
    protected List<GroupServerBean> groups = null;
    protected List<FeatureLicense> features = null;
    protected PromoInfo promo = null;

    protected FulongPromoBean usePromo = null;
    protected FulongTeams teams = null;
    protected FulongPolicy policy = null;

    private final CloudAccess cloudAccount;

    public CloudRequest(CloudAccess cloudAccount) {
        this.cloudAccount = cloudAccount;
        // Example: SRC, version "3.2.1b", galsario2 and STE give "SRC/3.2.10 galsario2 android
        // STE". A null app version throws here.
        this.userAgent = String.format("%s/%s %s android %s",
                cloudAccount.getClientType(),
                // Letters in the version are replaced with zeros
                cloudAccount.getAppVersion().replaceAll("[a-zA-Z]", "0"),
                cloudAccount.getAccountType(),
                cloudAccount.getProductType()).trim();

        try {
            // Host and port come from CloudAccess.setHost's parsing. The base path ends in a
            // slash, so each subclass's suffix is added directly after it.
            setUri(new URI(cloudAccount.getProtocol(), null, cloudAccount.getHost(), cloudAccount.getPort(), "/api/fulong/v2/", null, null));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Read once here, so later credential changes in CloudAccess do not affect a request that
        // already exists.
        this.authorization = cloudAccount.getAuthorization();
    }


    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {
        // The bundle is created even when no field is set, so data is never null in this response.
        // A non-null errors list takes priority over every other result.
        Bundle data = new Bundle();
        // Fulong Request priority
        // ERRORS -> SERVER (-> GROUP) -> FEATURE -> PROMO -> USE PROMO -> TEAMS

        if (null != errors) {
            data.putSerializable("BUNDLE_KEY_ERRORS", (Serializable) this.errors);

        } else if (null != servers) {
            data.putSerializable("BUNDLE_KEY_SEVERS", (Serializable) servers);
            if (null != groups) {
                data.putSerializable("BUNDLE_KEY_GROUPS", (Serializable) groups);

            }

        } else if (null != features) {
            data.putSerializable("BUNDLE_KEY_FEARTURES", (Serializable) features);

        } else if (null != promo) {
            data.putSerializable("BUNDLE_KEY_GET_PROMO", promo);

        } else if (null != usePromo) {
            data.putSerializable("BUNDLE_KEY_USE_PROMO", usePromo);

        } else if (null != teams) {
            data.putSerializable("BUNDLE_KEY_TEAMS", teams);

        }

        // Success depends only on the status code, not on whether parsing produced any data.
        this.response = new ApiResponse.ResponseState(requestCode,
                (HttpURLConnection.HTTP_OK == statusCode),
                statusCode,
                data);

        super.parseResponse(inputStream, statusCode);

    }

    public CloudAccess getCloudAccount() {
        return cloudAccount;
    }


}
