/*
 * Posts a store purchase to "purchase" with up to three attempts. It retries on any status outside
 * a set of final codes and parses error bodies for 401, 403 and 404.
 */
package com.galsario.remote.cloud.request;

import android.os.Build;

import org.apache.http.NameValuePair;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.utils.FulongXmlParser;
import com.galsario.remote.utils.SystemInfo;

import java.io.InputStream;
import java.util.List;

public class PurchaseRequest extends CloudRequest {

    public PurchaseRequest(CloudAccess cloudAccess, List<NameValuePair> params) {
        super(cloudAccess);

        requestCode = 11;
        maxRetries = 3;
        setMethod(HttpMethod.POST);
        setPathSuffix("purchase");
        setContentType("purchase");
        setSucceeded(true);

        // With null params no form fields are added at all, not even "info".
        if (params != null) {
            String product = "device=" + SystemInfo.getPhoneType2();
            String osver = "osver=" + Build.VERSION.SDK_INT;
            // On SDK 33 this gives "store=gp,device=<phone type>,os=2,osver=33", which is added
            // before the caller's fields.
            addFormParam("info", "store=gp," + product + ',' + "os=2," + osver);

            addFormParams(params);
        }

    }

    @Override
    public void parseResponse(InputStream responseBody, int ret) {
        if ((401 == ret) || (403 == ret)
                || (404 == ret)) {
            errors = FulongXmlParser.parseErrors(responseBody, getCloudAccount());
        }

        super.parseResponse(responseBody, ret);
    }

    @Override
    public boolean shouldRetry(int ret) {
        // Retries everything except 200, 401, 402, 403, 404 and 406, so a 500 returns true and a
        // 402 returns false.
        if ((200 != ret) && (401 != ret)
                && (403 != ret) && (404 != ret)
                && (406 != ret)
                && (402 != ret))
            return true;
        else
            return false;
    }
}
