/*
 * Looks up prices for one SKU in one store. Each returned SKU code and price goes to the progress
 * callback during parsing, not into the response bundle. Bodies with 401, 403 or 404 are parsed
 * into errors, and other statuses store nothing. It never retries.
 */
package com.galsario.remote.cloud.request;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.task.cloud.ProgressTask;
import com.galsario.remote.cloud.xml.FulongSku;
import com.galsario.remote.utils.FulongXmlParser;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class PriceRequest extends CloudRequest {

    private String skuCode = null;
    private String storeCode = null;
    private ProgressTask.ProgressListener callback = null;

    public PriceRequest(CloudAccess cloudAccount,
                        ProgressTask.ProgressListener callback,
                        String storeCode,
                        String skuCode) {
        super(cloudAccount);
        this.callback = callback;
        this.storeCode = storeCode;
        this.skuCode = skuCode;

        setMethod(HttpMethod.GET);
        setPathSuffix("price");
        setContentType("price");

        addQueryParam("store", storeCode);
        addQueryParam("sku", skuCode);

        setSucceeded(true);

    }


    @Override
    public boolean shouldRetry(int status) {
        return false;
    }

    @Override
    public void parseResponse(InputStream inputStream, int statusCode) {
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                // The callback runs on the parsing thread, once for each SKU in list order. It
                // must be non-null whenever the reply is 200.
                for (FulongSku sku : FulongXmlParser.parseSkus(inputStream).getSkuList()) {
                    callback.onProgress(sku.getCode(), sku.getPrice());

                }

                break;

            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
            case HttpURLConnection.HTTP_NOT_FOUND:
                this.errors = FulongXmlParser.parseErrors(inputStream, getCloudAccount());
                break;

            default:
                break;
        }

        super.parseResponse(inputStream, statusCode);

    }
}
