/*
 * Runnable queued by CloudClient.submit that runs a new RequestTask for its request on the pool
 * thread. It rethrows any exception unchecked, so the Future from submit completes exceptionally.
 */
package com.galsario.remote.cloud;

import com.galsario.remote.api.request.BaseRequest;

class SubmitTask implements Runnable {
    final CloudClient client;
    final BaseRequest request;

    SubmitTask(CloudClient client, BaseRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            client.new RequestTask(client.context, request).run();
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }
}
