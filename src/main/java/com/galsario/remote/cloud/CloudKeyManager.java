/*
 * Supplies the client certificate for TLS handshakes of a CloudClient, reading the alias, chain
 * and key that openConnection copies from CloudAccess just before each connection. The alias
 * passed to getCertificateChain and getPrivateKey is only logged; both always return the client's
 * current fields. chooseServerAlias, getClientAliases and getServerAliases throw
 * UnsupportedOperationException.
 */
package com.galsario.remote.cloud;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

class CloudKeyManager extends X509ExtendedKeyManager {
    final CloudClient client;

    CloudKeyManager(CloudClient client) {
        this.client = client;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        if (keyType != null) {
            CloudClient.logger.trace("keyTypes size:{}", keyType.length);
            for (int i = 0; i < keyType.length; i++) {
                CloudClient.logger.trace("keyType:{}", keyType[i]);
            }
        }
        if (issuers != null) {
            CloudClient.logger.trace("issuers size:{}", issuers.length);
            for (int i = 0; i < issuers.length; i++) {
                CloudClient.logger.trace("issuer:{}", issuers[i]);
            }
        }

        // With no alias, the handshake is aborted by NoCertificateException. statusCodeOf maps it
        // to -97 whether it arrives unwrapped or as the root cause of an SSLHandshakeException.
        if (client.certAlias == null) {
            CloudClient.logger.trace("no cert available");
            throw client.new NoCertificateException("no cert available");
        }
        CloudClient.logger.trace("certAlias:{}", client.certAlias);
        return client.certAlias;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        // Pertains to server, not applicable
        throw new UnsupportedOperationException();
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        CloudClient.logger.trace("alias:{}", alias);
        return client.certChain;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // Pertains to server, not applicable
        throw new UnsupportedOperationException();
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        CloudClient.logger.trace("alias:{}, privateKey:{}", alias, client.privateKey != null);
        return client.privateKey;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        // Pertains to server, not applicable
        throw new UnsupportedOperationException();
    }
}
