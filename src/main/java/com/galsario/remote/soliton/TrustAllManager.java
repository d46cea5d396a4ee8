/*
 * Checks a server chain against the platform's default trust store, by handing it to the first
 * X509TrustManager that the default factory provides. It throws CertificateException if that
 * manager rejects the chain, if no such manager exists, or if the factory cannot be set up. Client
 * chains are accepted without checks.
 */
package com.galsario.remote.soliton;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final SsgSocket.HandshakeThread handshakeThread;

    TrustAllManager (SsgSocket.HandshakeThread handshakeThread) {
        this.handshakeThread = handshakeThread;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * The chain must lead to a certificate in the platform's trust store.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust anchors.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                    // The first X509 manager's verdict is final: it either throws or accepts, and
                    // no later manager is consulted.
                    return;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("no platform trust manager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
