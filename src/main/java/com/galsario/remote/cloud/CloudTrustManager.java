/*
 * Checks server certificate chains for CloudClient connections. The client's listener is told
 * about each chain first. Then, when the factory can be built, the platform's default X509 trust
 * manager checks the chain against the client's CA keystore. A rejection is logged certificate by
 * certificate and rethrown, failing the handshake.
 */
package com.galsario.remote.cloud;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;


class CloudTrustManager implements X509TrustManager {

    final CloudClient client;

    CloudTrustManager(CloudClient client) {
        this.client = client;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (client.serverCertListener != null) {
            client.serverCertListener.onServerCertificate(chain, authType);
        }
        try {
            // The factory is rebuilt on every check, so it always uses the keystore the client
            // holds at that moment.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(client.keyStore);
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (x509TrustManager != null) {
                x509TrustManager.checkServerTrusted(chain, authType);
            }
        } catch (NoSuchAlgorithmException e) {
            CloudClient.logger.error("Failed get TrustManagerFactory instance\n", e);
        } catch (KeyStoreException e) {
            CloudClient.logger.error("Failed init TrustManagerFactory\n", e);
        } catch (CertificateException ce) {
            if (chain != null) {
                int j = 1;
                // Each certificate is logged with its 1-based position and the chain length, for
                // example 2/3 for the middle one of three.
                for (X509Certificate cert : chain) {
                    CloudClient.logger.warn("checkServerTrusted error {}/{}, \n{}", j++, chain.length, cert);
                }
            }
            throw ce;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
