/*
 * Assembles an SSGSocketWrapper for the gateway from two process-wide sources. Host, port and
 * credentials come from the current SsgProxyInfo singleton, and the Android context and client
 * certificate alias come from the CloudAccess instance. Each call overwrites the static fields
 * with fresh values, so concurrent calls share them. Credentials and certificate are optional and
 * are attached only when complete.
 */
package com.galsario.remote.soliton;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.support.annotation.Keep;

import com.galsario.remote.api.CloudAccess;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSGSocketBuilder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Soliton");
    private static String host;
    private static int port;
    private static Context context;
    private static String ssgUser;
    private static String ssgPassword;
    private static String certAlias;

    @Keep
    public static SSGSocketWrapper build() {
        // Gateway settings come from the launch extras, the client certificate from the cloud
        // session.
        SsgProxyInfo proxyInfo = SsgProxyInfo.getInstance();
        CloudAccess cloudAccess = CloudAccess.getInstance(null);
        host = proxyInfo.getHost();
        port = proxyInfo.getPort();
        ssgUser = proxyInfo.getId();
        ssgPassword = proxyInfo.getSsgPassword();
        context = cloudAccess.getContext();
        certAlias = cloudAccess.getCertAlias();
        logger.trace("sHost:{}, sPort:{}", host, port);
        SSGSocketWrapper wrapper = new SSGSocketWrapper(host, port);
        // User name and password are set only as a pair; if either is null or empty, neither is
        // set.
        if (ssgUser != null && !ssgUser.isEmpty() && ssgPassword != null && !ssgPassword.isEmpty()) {
            wrapper.setUsername(ssgUser);
            wrapper.setPassword(ssgPassword);
        }

        // A failed or interrupted KeyChain lookup is only logged; the wrapper is still returned,
        // just without a client certificate.
        try {
            if (certAlias != null && !certAlias.isEmpty()) {
                PrivateKey privateKey = KeyChain.getPrivateKey(context, certAlias);
                X509Certificate[] certificateChain = KeyChain.getCertificateChain(context, certAlias);
                // Alias, key and chain are attached together only when both lookups return
                // non-null, so the wrapper never holds half of a client identity.
                if (privateKey != null && certificateChain != null) {
                    wrapper.setClientAlias(certAlias);
                    wrapper.setPrivateKey(privateKey);
                    wrapper.setCertificateChain(certificateChain);
                }
            }
        } catch (KeyChainException e) {
            logger.error("build set certificate failed:{}", e);
        } catch (InterruptedException e) {
            logger.error("build set certificate failed:{}", e);
        }
        return wrapper;
    }
}
