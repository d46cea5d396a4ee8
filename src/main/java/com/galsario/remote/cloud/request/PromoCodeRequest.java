/*
 * Posts an event id and the device UUID to get a promo code. A 200 or 416 body is parsed as a
 * promo event; the promo is tagged with the event id and promo code, disabled if it reports an
 * error, and cached in DeviceInfoCache. It never retries.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.cloud.portal.DeviceInfoCache;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class PromoCodeRequest extends CloudRequest {

    private int eventId = 0;
    private String promoCode = null;

    public PromoCodeRequest(CloudAccess cloudAccount,
                            int eventId,
                            String promoCode) {
        super(cloudAccount);
        this.requestCode = 18;
        this.eventId = eventId;
        this.promoCode = promoCode;

        setMethod(HttpMethod.POST);
        setPathSuffix("getPromoCode");
        setContentType("getPromoCode");

        setSucceeded(true);

        addFormParam("event_id", Integer.toString(eventId));
        String deviceId = cloudAccount.getDeviceUuid();
        addFormParam("device_id", deviceId);

    }

    @Override
    public boolean shouldRetry(int status) {
        return false;
    }

    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {
        // Status 416 is parsed the same way as 200; every other status leaves promo null.
        if (HttpURLConnection.HTTP_OK == statusCode
                || 416 == statusCode) {
            this.promo = FulongXmlParser.parsePromoEvent(inputStream);
            if (null != this.promo) {
                // Cache into DeviceInfo Controller
                this.promo.setState(this.eventId);
                this.promo.setTag(this.promoCode);

                if (this.promo.isPromoError()) {
                    // Errors - Disable Key
                    this.promo.setEnabled(false);

                }

                // The cached promo is the same object that CloudRequest then puts in the response
                // bundle, since promo is now non-null.
                DeviceInfoCache.getInstance().put(this.promo);

            }

        }

        super.parseResponse(inputStream, statusCode);

    }

}
