/*
 * Redeems a promo code with a PUT to "usePromoCode", passing the code and the device UUID as query
 * parameters. When a promo result comes back, it caches the promo's updated state.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.bean.PromoInfo;
import com.galsario.remote.cloud.portal.DeviceInfoCache;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;

public class PromoCodeRequest2 extends CloudRequest {

    public PromoCodeRequest2(CloudAccess cloudAccess, PromoInfo param) {
        super(cloudAccess);

        requestCode = 19;
        // param must be non-null, because its promoCode is read just below.
        promo = param;

        setMethod(HttpMethod.PUT);
        setPathSuffix("usePromoCode");
        setContentType("usePromoCode");

        addQueryParam("promocode", promo.promoCode);
        addQueryParam("device_id", cloudAccess.getDeviceUuid());

        setSucceeded(true);
    }

    @Override
    public void parseResponse(InputStream responseBody, int ret) {
        // A 416 is handled the same way as a 200, since both are read as carrying a promo result
        // body.
        if ((416 == ret) || (200 == ret)) {
            usePromo = FulongXmlParser.parsePromoEventInfo(responseBody);

            if (usePromo != null) {
                usePromo.setTag(promo.tag);
                // A known result disables the promo, so isKnownResult() returning true sets
                // enabled to false; the promo is then stored in DeviceInfoCache.
                promo.setEnabled(!usePromo.isKnownResult());
                DeviceInfoCache.getInstance().put(promo);
            }
        }
        super.parseResponse(responseBody, ret);
    }

    @Override
    public boolean shouldRetry(int ret) {
        return false;
    }
}
