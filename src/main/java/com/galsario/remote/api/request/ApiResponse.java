package com.galsario.remote.api.request;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Base for results reported under an integer request code that subclasses assign.
 */
public abstract class ApiResponse {

    /**
     * Response data.
     */
    public static class ResponseState implements Serializable {
        /**
         * The request code that generated this data.
         */
        public int requestCode;

        /**
         * true if the response indicated success.
         */
        public boolean success;

        /**
         * HTTP code (0 means the request failed).
         */
        public int httpCode;

        /**
         * Arbitrary extra response data.
         */
        public Bundle data;

        /**
         * data may be null; BaseRequest.recordResponse always passes null.
         */
        public ResponseState(int requestCode, boolean success, int httpCode, Bundle data) {
            this.requestCode = requestCode;
            this.success = success;
            this.httpCode = httpCode;
            this.data = data;
        }
    }

    protected int requestCode;

    public int getRequestCode() {
        return requestCode;
    }
}
