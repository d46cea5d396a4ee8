/*
 * Base for HTTP requests. Subclass constructors set the method, path suffix, parameters and
 * timeouts, and whoever sends the request reads them through the getters and the buildUri and
 * entity builders. After a reply, handleResponse lets the subclass parse and close the stream,
 * then applies the retry policy. handleFailure covers failed attempts and records a ResponseState
 * once no retry is granted. resetRetries must run before the first attempt, and notifyListener
 * hands the stored ResponseState to the HttpTask listener.
 */
package com.galsario.remote.api.request;

import android.text.TextUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import com.galsario.remote.task.HttpTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRequest extends ApiResponse {
    private static final Logger logger = LoggerFactory.getLogger("ST-Cloud");

    /**
     * The number of retries allowed after the first attempt. It takes effect only when
     * resetRetries copies it into retriesLeft.
     */
    protected int maxRetries = 1;
    protected int retriesLeft;
    private boolean cancelled = false;
    protected ApiResponse.ResponseState response;
    private boolean succeeded;

    private HttpTask listener;

    protected URI uri;
    private String pathSuffix;
    private String contentType;
    protected String authorization;
    protected String userAgent;
    /**
     * Both timeouts are in milliseconds: 5 s for reading and 15 s for connecting by default.
     */
    protected int readTimeout = 5 * 1000;
    private int connectTimeout = 15 * 1000;

    private HttpMethod method = HttpMethod.GET;
    private final ArrayList<NameValuePair> queryParams = new ArrayList<>();
    private final ArrayList<NameValuePair> formParams = new ArrayList<>();


    private String xmlBody;

    /**
     * Records status 0, so the response reads as unsuccessful with httpCode 0. Retries are not
     * touched.
     */
    public void markFailed() {
        recordResponse(0);
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Says per status whether a retry is wanted; retryIfAllowed still limits it to the retries
     * left.
     */
    protected abstract boolean shouldRetry(int status);

    protected final void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    protected final void setMethod(HttpMethod method) {
        this.method = method;
    }

    protected void addQueryParam(String name, String val) {
        queryParams.add(new BasicNameValuePair(name, val));
    }

    protected void addFormParam(String name, String val) {
        formParams.add(new BasicNameValuePair(name, val));
    }

    protected void addFormParams(List<? extends NameValuePair> params) {
        formParams.addAll(params);
    }

    @Deprecated
    protected void setXmlBody(String xml) {
        this.xmlBody = xml;
    }

    protected final void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    public String getPath() {
        return pathSuffix;
    }

    protected final void setUri(URI uri) {
        this.uri = uri;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    protected final void setContentType(String type) {
        this.contentType = type;
    }

    public final String getContentType() {
        return this.contentType;
    }

    public final String getAuthorization() {
        return authorization;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public ApiResponse.ResponseState getResponse() {
        return response;
    }

    public HttpMethod getMethod() {
        return this.method;
    }

    /**
     * Returns null when there are no form parameters, otherwise the parameters URL-encoded as
     * UTF-8. UTF-8 is always supported, so the AssertionError marks a path that cannot happen.
     */
    public HttpEntity buildFormEntity() {
        if (formParams.size() == 0) {
            return null;
        }

        try {
            return new UrlEncodedFormEntity(formParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns null when no XML body is set; otherwise the entity carries content type
     * application/xml.
     */
    public HttpEntity buildXmlEntity() {
        if (null == xmlBody) {
            return null;
        }

        AbstractHttpEntity entity = new StringEntity(xmlBody, "UTF-8");
        entity.setContentType("application/xml");

        return entity;
    }

    /**
     * Adds pathSuffix to the base path, plus the encoded query, only when the base URI has no
     * query and a suffix is set. Example: base /api/fulong/v2/ with suffix teams and one parameter
     * a=1 gives /api/fulong/v2/teams?a=1. In any other case the base URI is returned unchanged,
     * without the added query parameters.
     */
    public URI buildUri() {
        String rawQuery = null;
        if (queryParams.size() != 0) {
            rawQuery = URLEncodedUtils.format(queryParams, "UTF-8");
        }
        try {
            if (TextUtils.isEmpty(uri.getQuery()) && (false == TextUtils.isEmpty(pathSuffix))) {
                URI fullUri = URIUtils.createURI(uri.getScheme(), uri.getHost(), uri.getPort(),
                        uri.getPath() + pathSuffix, rawQuery, null);

                logger.trace("URI:" + fullUri);

                return fullUri;

            } else {
                logger.info("had already setQuery");
            }

            return uri;

        } catch (URISyntaxException e) {
            throw new AssertionError(e);
        }
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public final boolean isSucceeded() {
        return succeeded;
    }

    public boolean isCancelled() {
        return cancelled;
    }


    /**
     * Returns true when a retry is granted, which uses one up. Otherwise it stores a ResponseState
     * for this status, so notifyListener has a result to pass on.
     */
    public final boolean handleFailure(int status) {
        boolean willRetry = retryIfAllowed(status);

        if (!willRetry) {
            recordResponse(status);

        }

        return willRetry;
    }


    /**
     * Handle a response.
     */
    public final boolean handleResponse(InputStream inputStream, int statusCode) {
        // A parse exception counts as a failure with status 0, which can still retry if
        // shouldRetry(0) allows it. After a normal parse, the retry decision uses the real status;
        // on this path, parseResponse is what sets the response.
        try {
            parseResponse(inputStream, statusCode);

        } catch (Exception e) {
            // Catch any parsing errors
            logger.error("Error handling Fulong Response" + e);
            return handleFailure(0);

        }

        return retryIfAllowed(statusCode);

    }

    public final void resetRetries() {
        // retriesLeft starts at 0, so without this call no retry is ever granted.
        this.retriesLeft = this.maxRetries;
    }


    public void parseResponse(InputStream inputStream, int statusCode) {
        // The base version only closes the stream and ignores close errors. Overrides read the
        // stream first and call this last, so the stream is closed only after reading.
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }

        }

    }

    /**
     * Retry if allowed to.
     *
     * @return true if willRetry, false otherwise
     */
    private boolean retryIfAllowed(int status) {
        boolean willRetry = shouldRetry(status);

        // Example: with maxRetries 3 and resetRetries called, three retries are granted, four
        // attempts in all. On the fourth failure retriesLeft is 0, so false is returned.
        if (willRetry && retriesLeft > 0) {
            retriesLeft--;
            return true;

        } else {
            return false;

        }

    }

    private void recordResponse(int status) {
        // Only 200 counts as success; any other 2xx code is recorded as a failure.
        boolean success = (status == HttpURLConnection.HTTP_OK);
        response = new ApiResponse.ResponseState(requestCode, success, status, null);

    }

    public void setListener(HttpTask listener) {
        this.listener = listener;
    }

    public final void notifyListener() {
        // Does nothing without a listener. The response passed on is null if neither a failure nor
        // parseResponse recorded one.
        if (listener != null) {
            listener.handleResponse(getResponse());

        }

    }


}
