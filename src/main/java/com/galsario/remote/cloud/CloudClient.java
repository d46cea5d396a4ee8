/*
 * Runs BaseRequest objects over HttpURLConnection on a shared thread pool. submit wraps each
 * request in a SubmitTask, which runs a RequestTask that repeats RequestAttempt.execute until the
 * request stops asking for a retry, is cancelled or is interrupted, then notifies its listener.
 * Each attempt builds a fresh TLS context from CloudKeyManager and CloudTrustManager, picks an
 * optional proxy, sets headers and writes the body. It then hands the response stream, or a status
 * code derived from the failure, back to the request. The certificate fields and CA keystore live
 * on the client, so all requests of one client share them.
 */
package com.galsario.remote.cloud;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.api.request.BaseRequest;
import com.galsario.remote.api.request.HttpMethod;
import com.galsario.remote.crypto.StringCipher;

import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.soliton.AllowAllHostnameVerifier;
import com.galsario.remote.soliton.HostnameOverrideSocketFactory;
import com.galsario.remote.soliton.SsgProxyInfo;
import com.galsario.remote.utils.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudClient implements RequestSubmitter {

    static final Logger logger = LoggerFactory.getLogger("ST-Cloud");

    /**
     * Client certificate alias, chain and key. openConnection overwrites them from CloudAccess
     * before every connection, and CloudKeyManager reads them back when the handshake runs. A null
     * alias makes the handshake fail with NoCertificateException.
     */
    String certAlias = null;
    X509Certificate[] certChain = null;
    PrivateKey privateKey = null;

    ServerCertListener serverCertListener;

    /**
     * Each manager keeps a reference to this client rather than copies of its fields. It therefore
     * reads the certificate fields and keystore as they are when the handshake runs, not when the
     * client was built.
     */
    private final TrustManager[] trustManagers = {new CloudTrustManager(this)};
    private final KeyManager[] keyManagers = {new CloudKeyManager(this)};

    private final ExecutorService executor;
    final Context context;
    /**
     * List of trusted CA certificates.
     */
    KeyStore keyStore;

    public CloudClient(Context context) {
        executor = CloudExecutor.getExecutor();
        this.context = context;
        try {
            // The Android system CA store, which CloudTrustManager uses to validate server chains.
            // Failures are only logged, so the constructor never throws; if getInstance itself
            // fails, keyStore stays null.
            keyStore = KeyStore.getInstance("AndroidCAStore");
            keyStore.load(null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            logger.error("Init keyStore failed\n", e);
        }
    }

    public void setServerCertListener(ServerCertListener l) {
        serverCertListener = l;
    }

    private class RequestAttempt {
        private final BaseRequest mBaseRequest;

        public RequestAttempt(Context context, BaseRequest baseRequest) {
            mBaseRequest = baseRequest;
        }

        private boolean handleResponse(HttpURLConnection conn)
                throws IOException {
            logger.trace("");
            // getResponseCode sends the request if it is not sent yet and blocks until the status
            // line arrives.
            int responseCode = conn.getResponseCode();
            InputStream inputStream;
            // For an error status getInputStream throws, so the body comes from the error stream
            // instead. The error stream can be null, which leaves the entity null.
            try {
                inputStream = conn.getInputStream();
            } catch (IOException ioe) {
                inputStream = conn.getErrorStream();
            }

            logger.debug("(" + mBaseRequest.getContentType() + ":" + mBaseRequest.getPath() + ") - [" + responseCode + "]");
            InputStreamEntity entity = null;
            if (inputStream != null) {
                entity = new InputStreamEntity(inputStream, -1L);
                entity.setContentType(conn.getHeaderField("Content-Type"));
            }
            // an answer without a body keeps its status
            return mBaseRequest.handleResponse(entity != null ? entity.getContent() : null, responseCode);
        }

        /**
         * Returns a connection whose headers are set and whose body, if any, is already written,
         * but whose response has not been read. A new SSLContext is built on every call.
         */
        private HttpURLConnection openConnection()
                throws IOException, KeyManagementException, NoSuchAlgorithmException {
            URL url;
            try {
                url = mBaseRequest.buildUri().toURL();
            } catch (MalformedURLException e) {
                // A bad URL is treated as a programming error. execute still catches the
                // AssertionError as a Throwable, and statusCodeOf maps it to 0 because it matches
                // none of its cases.
                throw new AssertionError(e);
            }

            logger.trace("(" + mBaseRequest.getContentType() + ":" + mBaseRequest.getPath() + ") - [" + url + "]");

            HttpMethod method = mBaseRequest.getMethod();
            CloudAccess ca = CloudAccess.getInstance(context);
            // These fields must be set before the handshake, which happens lazily on the first
            // connect.
            certAlias = ca.getCertAlias();
            certChain = ca.getCertChain();
            privateKey = ca.getPrivateKey();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, null);

            SSLSocketFactory sslFactory = sslContext.getSocketFactory();
            HttpURLConnection conn = null;

            HostnameVerifier hostnameVerifier = null;

            if (AppConfig.hasSsoSupport()) {
                String proxyHost = null;
                int proxyPort = -1;
                if (SsgProxyInfo.getInstance().isEnabled()) {
                    proxyHost = "127.0.0.1";
                    proxyPort = 1235;
                    logger.debug("SSG host {}:{}, proxy {}:{}",
                            SsgProxyInfo.getInstance().getHost(),
                            SsgProxyInfo.getInstance().getPort(),
                            proxyHost,
                            proxyPort);

                    /*
                     * https to ssg proxy via local proxy (127.0.0.1), i.e.
                     *
                     *   https://xxx   ->  https://127.0.0.1 (host-override)
                     */
                    SSLContext proxySslContext = SSLContext.getInstance("TLS");
                    proxySslContext.init(keyManagers, trustManagers, null);
                    sslFactory = new HostnameOverrideSocketFactory(proxySslContext);
                    hostnameVerifier = new AllowAllHostnameVerifier();
                } else if (Proxy.getDefaultHost() != null) {
                    proxyHost = Proxy.getDefaultHost();
                    proxyPort = Proxy.getDefaultPort();
                    logger.debug("PROXY {}:{}", proxyHost, proxyPort);
                }

                if (proxyPort != -1) {
                    java.net.Proxy androidProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                    conn = (HttpURLConnection) url.openConnection(androidProxy);
                }
            }

            if (null == conn)
                conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("User-Agent", mBaseRequest.getUserAgent());
            // The request supplies the Basic credentials in final form and they are appended
            // unchanged; they are sent only when isSucceeded is true.
            if (mBaseRequest.isSucceeded()) {
                conn.setRequestProperty("Authorization", "Basic " + mBaseRequest.getAuthorization());
            }

            conn.setRequestProperty("Accept-Language", AppConfig.getLocaleLanguage());

            conn.setConnectTimeout(mBaseRequest.getConnectTimeout());
            conn.setReadTimeout(mBaseRequest.getConnectTimeout());
            conn.setRequestMethod(method.toString());

            // The custom socket factory and host name verifier take effect only for https URLs; a
            // plain http connection ignores both.
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection sslConn = (HttpsURLConnection) conn;
                if (sslFactory != null) {
                    sslConn.setSSLSocketFactory(sslFactory);
                }

                if (hostnameVerifier != null) {
                    sslConn.setHostnameVerifier(hostnameVerifier);
                }
                logger.trace("customize SSLSocketFactory");
            }

            // Proxy credentials follow the same branch as the proxy choice: the SSG id and
            // password, or the stored proxy name with its decrypted password, where an empty
            // stored password leaves proxyPass null. The header is added only when both parts are
            // non-null. For id u and password p the value is Basic dTpw, the unwrapped Base64 of
            // u:p.
            if (AppConfig.hasSsoSupport()) {
                String proxyId = null;
                String proxyPass = null;
                if (SsgProxyInfo.getInstance().isEnabled()) {
                    proxyId = SsgProxyInfo.getInstance().getId();
                    proxyPass = SsgProxyInfo.getInstance().getSsgPassword();
                } else if (Proxy.getDefaultHost() != null) {
                    AppPreferences mAppPreferences = new AppPreferences(context);
                    proxyId = mAppPreferences.getProxyName();
                    String encryptedProxyPassword = mAppPreferences.getProxyPwd();
                    if (!TextUtils.isEmpty(encryptedProxyPassword)) {
                        proxyPass = StringCipher.getInstance(context).decrypt(encryptedProxyPassword);
                    }
                }

                if (proxyId != null && proxyPass != null) {
                    String proxyUserPassword = proxyId + ":" + proxyPass;
                    conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.encodeToString(proxyUserPassword.getBytes(), Base64.NO_WRAP));
                }
            }

            // POST sends the form entity and PUT sends the XML entity, with an absent entity
            // becoming an empty body. Fixed-length streaming needs the length up front. Writing to
            // getOutputStream connects and handshakes at this point, so for these methods
            // connection errors surface here.
            switch (method) {
                case POST: {
                    logger.trace("POST");
                    HttpEntity entity = mBaseRequest.buildFormEntity();
                    conn.setDoOutput(true);
                    if (null == entity) {
                        // nothing to send: an empty body
                        entity = new ByteArrayEntity(new byte[0]);
                    }
                    conn.setFixedLengthStreamingMode((int) entity.getContentLength());
                    entity.writeTo(conn.getOutputStream());
                    break;
                }
                case PUT: {
                    logger.trace("PUT");
                    HttpEntity entity = mBaseRequest.buildXmlEntity();
                    conn.setDoOutput(true);
                    if (null == entity) {
                        // nothing to send: an empty body
                        entity = new ByteArrayEntity(new byte[0]);
                    }
                    conn.setFixedLengthStreamingMode((int) entity.getContentLength());
                    entity.writeTo(conn.getOutputStream());
                    break;
                }
                case GET:
                case DELETE:
                    logger.trace("GET/DELETE");
                    // GET does not submit a body
                    break;
                // Any other method fails here; execute catches the exception, and it becomes
                // status 0 for handleFailure.
                default:
                    throw new IllegalArgumentException("invalid http method " + method);
            }

            return conn;
        }

        /**
         * Any Throwable from opening the connection or handling the response becomes a status code
         * for handleFailure. Either way, the result is the request's own decision, which
         * RequestTask reads as whether to retry. openConnection either returns or throws, so
         * throwable is set whenever conn is null.
         */
        public boolean execute() {
            HttpURLConnection conn = null;
            Throwable throwable = null;
            try {
                conn = openConnection();
            } catch (Throwable t) {
                throwable = t;
            }
            if (conn != null) {
                try {
                    return handleResponse(conn);
                } catch (Throwable t) {
                    throwable = t;
                }
            }
            // failed to open the connection or to handle the response
            int statusCode = statusCodeOf(throwable);
            logger.warn("statusCode:{}", statusCode);
            return mBaseRequest.handleFailure(statusCode);
        }

        /**
         * Maps a failure to a status code: null gives 200, and anything else defaults to 0.
         * Timeouts and unknown hosts give 408. Unverified peers, and handshake failures rooted in
         * path-validation or parsing errors, give -99. Expired certificates give -100,
         * not-yet-valid ones -98, a missing client certificate -97, and other handshake failures
         * -99. Two later checks override these: an IOException whose text contains proxy gives
         * 407, and an unwrapped NoCertificateException gives -97. Example: an
         * SSLHandshakeException caused by CertificateExpiredException gives -100.
         */
        protected int statusCodeOf(final Throwable e) {
            int result = 200;
            if (e != null) {
                logger.warn("parserHttpRequestThrowable:\n", e);
                result = 0;
                boolean socketTimeout = false;
                boolean unknownHost = false;
                boolean sslUnverifiedFailure = false;
                boolean sslHandshakeFailure = false;
                boolean certParsingError = false;
                boolean cliCertError = false;
                boolean certExpiredError = false;
                boolean certNotYetValidError = false;
                if (e instanceof SocketTimeoutException) {
                    socketTimeout = true;
                } else if (e instanceof UnknownHostException) {
                    unknownHost = true;
                } else if (e instanceof SSLPeerUnverifiedException) {
                    sslUnverifiedFailure = true;
                } else if (e instanceof SSLHandshakeException) {
                    sslHandshakeFailure = true;

                    // Only the deepest cause is inspected. rootCause follows getCause to the end
                    // of the chain and returns the last throwable, or null for null, so an
                    // intermediate certificate exception is not recognised.
                    Throwable subtr = rootCause(e);
                    if (subtr != null) {
                        if (subtr instanceof CertPathValidatorException ||
                                subtr instanceof CertificateParsingException) {
                            certParsingError = true;
                        } else if (subtr instanceof NoCertificateException) {
                            cliCertError = true;
                        } else if (subtr instanceof CertificateExpiredException) {
                            certExpiredError = true;
                        } else if (subtr instanceof CertificateNotYetValidException) {
                            certNotYetValidError = true;
                        } else {
                            logger.warn("subtr isn't CertPathValidatorException or CertificateParsingException");
                        }
                    }
                }

                if (socketTimeout || unknownHost) {
                    result = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                } else if (sslUnverifiedFailure || certParsingError) {
                    result = -99;
                } else if (certExpiredError) {
                    result = -100;
                } else if (certNotYetValidError) {
                    result = -98;
                } else if (cliCertError) {
                    result = -97;
                } else if (sslHandshakeFailure) {
                    result = -99;
                }

                // toString includes the class name and message, and the match is case-sensitive. A
                // SocketTimeoutException whose message mentions proxy therefore ends as 407, not
                // 408.
                if (e instanceof IOException && e.toString().contains("proxy")) {
                    result = HttpURLConnection.HTTP_PROXY_AUTH;
                }

                // NoCertificateException extends UnsupportedOperationException, not IOException,
                // so it reaches this check only when CloudKeyManager's exception arrives
                // unwrapped.
                if (e instanceof NoCertificateException) {
                    result = -97;
                }
            }
            logger.info("statusCode:{}", result);
            return result;
        }

        private Throwable rootCause(Throwable throwable) {
            if (throwable != null) {
                Throwable cause = throwable.getCause();
                if (cause == null) {
                    logger.info("dumpThrowable:\n", throwable);
                } else {
                    return rootCause(cause);
                }
            }
            return throwable;
        }
    }

    class RequestTask implements Runnable {
        private final RequestAttempt mRequestAttempt;
        private final BaseRequest mRequest;

        public RequestTask(Context context, BaseRequest request) {
            mRequest = request;
            mRequestAttempt = new RequestAttempt(context, mRequest);
        }

        @Override
        public void run() {
            mRequest.resetRetries();

            while (true) {
                // Cancellation is checked before every attempt, including after each pause, and
                // marks the request failed instead of running it.
                if (mRequest.isCancelled()) {
                    mRequest.markFailed();
                    break;
                }

                boolean shouldRetry;
                try {
                    shouldRetry = mRequestAttempt.execute();
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw new AssertionError(e);
                }

                if (!shouldRetry) {
                    break;
                }
                try {
                    // Waits getReadTimeout milliseconds between attempts. An interrupt, such as
                    // from shutdownNow on the pool, restores the interrupted flag, marks the
                    // request failed and leaves the loop.
                    Thread.sleep(mRequest.getReadTimeout());
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    mRequest.markFailed();
                    break;
                } catch (Exception sleepException) {
                }
            }

            mRequest.notifyListener();
        }
    }

    @Override
    public Future<?> submit(BaseRequest request) {
        return executor.submit(new SubmitTask(this, request));
    }

    /**
     * Receives each server chain and auth type during the handshake, on the pool thread running
     * the request, before the chain is validated, so it also sees chains that are then rejected.
     */
    public interface ServerCertListener {
        public void onServerCertificate(X509Certificate[] chain, String authType);
    }

    /**
     * This is an inner class, so it is created through a client instance. CloudKeyManager throws
     * it when no alias is set.
     */
    class NoCertificateException extends UnsupportedOperationException {
        public NoCertificateException(String message) {
            super(message);
        }
    }
}
