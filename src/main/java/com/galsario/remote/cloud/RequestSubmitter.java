package com.galsario.remote.cloud;

import com.galsario.remote.api.request.BaseRequest;

import java.util.concurrent.Future;

/**
 * Submits requests for asynchronous execution.
 */
public interface RequestSubmitter {
    public Future<?> submit(BaseRequest request);
}
