/*
 * Stores the server certificate chain that CloudClient reports onto the owning HttpTask, where
 * Task.getCertificates returns it; the hostname argument is not used.
 */
package com.galsario.remote.task;

import com.galsario.remote.cloud.CloudClient;

import java.security.cert.X509Certificate;

class CertificateListener implements CloudClient.ServerCertListener {
    final HttpTask task;

    CertificateListener(HttpTask task) {
        this.task = task;
    }

    @Override
    public void onServerCertificate(X509Certificate[] certificates, String hostname) {
        task.certificates = certificates;
    }
}
