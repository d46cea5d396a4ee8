/*
 * Opens a TLS connection to the configured host and port, optionally presenting a client
 * certificate, then either reads a policy reply or negotiates an 8-byte session id. After that,
 * sendAndReceive prefixes each request with that id. Each network step runs on its own worker
 * thread, which the public method starts and joins, so the caller blocks until the step ends. The
 * workers report back through the shared errorCode, connected, socket and sessionId fields.
 * connect must run first, because the policy and session workers use the socket that the handshake
 * creates.
 */
package com.galsario.remote.soliton;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;

public class SsgSocket {
    private static final String TAG = "k";
    public enum ErrorCode {
        SSGSOCKET_ERR_NOERROR,
        SSGSOCKET_ERR_INVALIDCERT,
        SSGSOCKET_ERR_NEEDCLIENTCERT,
        SSGSOCKET_ERR_NEEDAUTH,
        SSGSOCKET_ERR_AUTHFAILED,
        SSGSOCKET_ERR_DIFFAUTHSETTINGS,
        SSGSOCKET_ERR_SSGCONNECTION,
        SSGSOCKET_ERR_OTHER
    }
    /**
     * Written by the worker threads and read by the caller after join(), which makes those writes
     * visible. Each worker presets a pessimistic value, so an exception that escapes early still
     * leaves a failure code.
     */
    ErrorCode errorCode;
    private String clientAlias;
    private X509Certificate[] certificateChain;
    private PrivateKey privateKey;

    /**
     * Zero-filled marker compared against sessionId. It is never written, so it always keeps this
     * value.
     */
    private final byte[] emptySessionId = new byte[8];
    private boolean initialized = false;

    /**
     * These header objects are reused across calls. PolicyThread sets local flags on helloBuilder
     * and SessionIdThread clears them, so each worker resets that state before sending.
     */
    private SsgPacketHeader helloBuilder = new SsgPacketHeader();
    private SsgSessionHeader sessionAuth = new SsgSessionHeader();
    private SsgAuthHeader challengeState = new SsgAuthHeader();
    private SsgRequestHeader authRequest = new SsgRequestHeader();
    private SsgShortHeader policyState = new SsgShortHeader();
    private String password;
    private String username;
    private String host;
    private int    port;

    SSLSocket socket;

    /**
     * Holds the zero marker until SessionIdThread stores the key it received. Afterwards it may be
     * a different array from the one allocated here.
     */
    byte [] sessionId = new byte[8];
    boolean connected = false;
    private boolean verifyServer;

    public SsgSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Only marks the connection down and hands this object to a SocketCloser on a new thread, so
     * the call returns without waiting. The socket field itself is left as is.
     */
    public void disconnect() {
        if (socket != null) {
            connected = false;
            new Thread(new SocketCloser(this)).start();
        }
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Arrays.equals also requires equal lengths. A key of any other length than 8 therefore counts
     * as valid.
     */
    public boolean isSessionIdInvalid () {
        return Arrays.equals(sessionId, emptySessionId);
    }


    /**
     * Returns true only when PolicyThread received a non-empty reply and parsed it without an
     * exception.
     */
    public boolean fetchPolicy() {
        Log.v(TAG, "renewPolicy_data");

        Thread mGetPolicyThread = new PolicyThread();
        try {
            mGetPolicyThread.start();
            mGetPolicyThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return errorCode == ErrorCode.SSGSOCKET_ERR_NOERROR;
    }

    public byte[] fetchSessionId() {
        Log.v(TAG, "renewSession_id");
        // Zeroing first makes the session worker's loop run and stops a stale id from counting as
        // success.
        Arrays.fill(sessionId, (byte) 0);
        if (socket == null) {
            return null;
        }

        Thread mGetSessionIDThread = new SessionIdThread();
        try {
            mGetSessionIDThread.start();
            mGetSessionIDThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isSessionIdInvalid()) {
            Log.d(TAG, "setSession_id invalid SessionID");
            return null;
        }

        // Returns the field itself rather than a copy, so later fetches overwrite what the caller
        // holds only if the same array is reused.
        return sessionId;
    }


    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns NOERROR only if the handshake and then the chosen follow-up step both succeed. Every
     * failure path maps a leftover NOERROR to OTHER, so success is never reported for a failed
     * step.
     */
    public ErrorCode connect(boolean verifyServer, boolean fetchPolicy) {
        this.verifyServer = verifyServer;
        connected = false;

        // OTHER is the fallback if the handshake worker dies on an exception that sets no code.
        errorCode = ErrorCode.SSGSOCKET_ERR_OTHER;

        if (socket!=null)
            disconnect();

        Thread mHandshakeThread = new HandshakeThread();
        try {
            mHandshakeThread.start();
            mHandshakeThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(!connected) {
            return errorCode==ErrorCode.SSGSOCKET_ERR_NOERROR?
                    ErrorCode.SSGSOCKET_ERR_OTHER :
                    errorCode;
        }

        if (fetchPolicy) {
            if (!this.fetchPolicy()) {
                return errorCode == ErrorCode.SSGSOCKET_ERR_NOERROR?
                        ErrorCode.SSGSOCKET_ERR_OTHER:
                        errorCode;
            }
        }
        else {
            // When an id is already held, for example from an earlier session, no new one is
            // requested.
            if(isSessionIdInvalid() && fetchSessionId() == null) {
                return errorCode == ErrorCode.SSGSOCKET_ERR_NOERROR?
                        ErrorCode.SSGSOCKET_ERR_OTHER:
                        errorCode;
            }
        }

        return ErrorCode.SSGSOCKET_ERR_NOERROR;
    }


    /**
     * The socket must already be an SSLSocket, or the cast throws ClassCastException. host and
     * port stay unset, so connect would not work on this instance.
     */
    public SsgSocket(Socket socket) {
        this.socket = (SSLSocket) socket;
    }

    public void setClientAlias(String clientAlias) {
        this.clientAlias = clientAlias;
    }

    public void setCertificateChain(X509Certificate[] certificateChain) {
        this.certificateChain = certificateChain;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Returns null if nothing is read or an IOException occurs. For example, 20 data bytes go out
     * as a 28-byte frame, and a 50-byte reply comes back as its last 42 bytes.
     */
    public byte[] sendAndReceive(OutputStream os, InputStream is, byte[] data) {
        byte[] recvBytes = null;
        int read = 0;
        try {
            // request is prefixed with the session id
            ByteBuffer bb = ByteBuffer.allocate(data.length + sessionId.length);
            bb.put(sessionId);
            bb.put(data, 0, data.length);
            os.write(bb.array(), 0, bb.capacity());
            os.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            read = readResponse(is, baos);
            if (0 == read || -1 == read) {
                // no response
            } else {
                // skip the 8-byte prefix of the response
                recvBytes = new byte[read-8];
                ByteBuffer certInfo = ByteBuffer.wrap(baos.toByteArray());
                ((Buffer) certInfo).position(8);
                certInfo.get(recvBytes, 0, read-8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recvBytes;
    }


    /**
     * Returns the number of bytes collected, which is 0 on end of stream, error or two timeouts. A
     * read that exactly fills the 8 KB chunk triggers another read, because more may follow. A
     * 10000-byte reply is read as 8192 and then 1808 bytes.
     */
    private int readResponse(InputStream is, ByteArrayOutputStream buffer) {
        int numBytes = 0;
        int retry = 0;
        byte[] buffer2 = new byte[8*1024];

        // keep reading while full chunks arrive, or retry a timed-out read once while nothing was received
        do {
            numBytes = 0;
            try {
                numBytes = is.read(buffer2);
                if (numBytes <= 0)
                    break;
                buffer.write(buffer2, 0, numBytes);
            } catch (SocketTimeoutException e) {
                // A timeout leaves numBytes at 0. If nothing has arrived yet, the loop retries
                // once: two timeouts make retry 2 and end the loop. If some data is already
                // buffered, the first timeout ends it.
                retry++;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        } while (numBytes == buffer2.length || (buffer.size() == 0 && retry < 2));

        return buffer.size();
    }


    /**
     * Builds the socket with a key manager backed by the client alias, chain and key set on this
     * object. On success it sets connected.
     */
    class HandshakeThread extends Thread {
        @Override
        public void run() {
            try {
                SSLContext sc;
                sc = SSLContext.getInstance("TLS");
                TrustManager tms[] = null;
                // A null TrustManager array makes SSLContext use the platform's default trust
                // managers for the server chain.
                sc.init(new KeyManager[]{new ClientKeyManager()}, tms, null);


                SSLSocketFactory sf = new HostnameOverrideSocketFactory(sc);

                socket = (SSLSocket) sf.createSocket(host, port);
                // The 40-second read timeout is what makes readResponse's SocketTimeoutException
                // fire. With one retry, a silent server costs about 80 seconds per read.
                socket.setSoTimeout(40000);
                socket.startHandshake();

                errorCode = ErrorCode.SSGSOCKET_ERR_NOERROR;
                connected = true;
            } catch (SSLException ex) {
                // If chooseClientAlias already set NEEDCLIENTCERT during the handshake, that code
                // is kept. Only the generic values are replaced with INVALIDCERT.
                if ( errorCode == ErrorCode.SSGSOCKET_ERR_NOERROR ||
                     errorCode == ErrorCode.SSGSOCKET_ERR_OTHER) {
                    errorCode = ErrorCode.SSGSOCKET_ERR_INVALIDCERT;
                }
            } catch (IOException ex) {
                errorCode = ErrorCode.SSGSOCKET_ERR_SSGCONNECTION;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the hello with local flags set and parses the first reply into policyState. An empty
     * reply or a parse exception yields SSGCONNECTION.
     */
    private class PolicyThread extends Thread {
        @Override
        public void run() {
            Log.v(TAG, "GetPolicyThread::run");
            // Preset so that an exception from a null socket or a failed write still reports a
            // connection failure.
            errorCode = ErrorCode.SSGSOCKET_ERR_SSGCONNECTION;
            try {
                OutputStream os = socket.getOutputStream();
                InputStream is = socket.getInputStream();

                helloBuilder.setLocalFlags();
                os.write(helloBuilder.toBytes());
                os.flush();

                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if ( readResponse(is, baos) == 0) {
                        errorCode = ErrorCode.SSGSOCKET_ERR_SSGCONNECTION;
                    } else {
                        byte[] bytes = baos.toByteArray();
                        policyState.parse(bytes);
                        errorCode = ErrorCode.SSGSOCKET_ERR_NOERROR;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorCode = ErrorCode.SSGSOCKET_ERR_SSGCONNECTION;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sends the hello with flags cleared, then reads replies until a session key is stored or a
     * failure code is set. When no key is obtained, it closes the socket and sets it to null.
     */
    private class SessionIdThread extends Thread {

        @Override
        public void run() {
            Log.v(TAG, "GetSessionIDThread::run");
            errorCode = ErrorCode.SSGSOCKET_ERR_SSGCONNECTION;
            try {
                OutputStream os= socket.getOutputStream();
                InputStream is = socket.getInputStream();
                helloBuilder.clearFlags();

                os.write(helloBuilder.toBytes());
                os.flush();

                try {
                    // Each pass handles either a direct session reply or a challenge that requires
                    // sending credentials and reading one more reply. Any other reply leaves the
                    // preset SSGCONNECTION code.
                    while (isSessionIdInvalid()) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        if (readResponse(is, baos) == 0) {
                            errorCode = ErrorCode.SSGSOCKET_ERR_SSGCONNECTION;
                            break;
                        }
                        byte[] bytes = baos.toByteArray();
                        if (sessionAuth.isResponse(bytes)) {
                            sessionAuth.parse(bytes);
                            // A non-zero value from getSessionId is treated as rejection, and a
                            // zero value as acceptance carrying a key.
                            if (sessionAuth.getSessionId() != 0) {
                                errorCode = ErrorCode.SSGSOCKET_ERR_AUTHFAILED;
                                break;
                            } else {
                                // The server accepted the session without a challenge while a
                                // username is configured, so the two sides' settings disagree.
                                if (username != null && !username.isEmpty()) {
                                    errorCode = ErrorCode.SSGSOCKET_ERR_DIFFAUTHSETTINGS;
                                    break;
                                }
                                sessionId = sessionAuth.getSessionKey();
                            }
                        } else if ( challengeState.isSuccess(bytes) ) {
                            if (username != null && !username.isEmpty()) {
                                challengeState.parse(bytes);
                                challengeState.getCode();
                                // The setters are called with these values as written; the unshown
                                // SsgRequestHeader decides how they are encoded.
                                authRequest.setHostName(username);
                                authRequest.setUserName(password);
                                os.write(authRequest.toBytes());
                                os.flush();
                                baos.reset();
                                if (readResponse(is, baos) == 0) {
                                    errorCode = ErrorCode.SSGSOCKET_ERR_SSGCONNECTION;
                                    break;
                                }
                                bytes = baos.toByteArray();
                                if (sessionAuth.isResponse(bytes)) {
                                    sessionAuth.parse(bytes);
                                    if (sessionAuth.getSessionId() != 0) {
                                        errorCode = ErrorCode.SSGSOCKET_ERR_AUTHFAILED;
                                        break;
                                    } else {
                                        sessionId = sessionAuth.getSessionKey();
                                    }
                                } else {
                                    // A non-session reply after the credentials ends the loop with
                                    // the preset SSGCONNECTION code.
                                    break;
                                }
                            } else {
                                // The server sent a challenge, but no username is configured to
                                // answer it.
                                errorCode = ErrorCode.SSGSOCKET_ERR_DIFFAUTHSETTINGS;
                                break;
                            }
                        } else {
                            // unexpected response
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorCode = ErrorCode.SSGSOCKET_ERR_SSGCONNECTION;
                }

                // The streams stay open: closing one closes the TLS socket that the tunnel uses.
                if (isSessionIdInvalid()) {
                    // After a failure the socket is dropped, so a later fetchSessionId returns
                    // null at once until connect runs again.
                    socket.close();
                    socket = null;
                } else {
                    errorCode = ErrorCode.SSGSOCKET_ERR_NOERROR;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Serves the single configured alias, chain and key no matter what key type or issuers the
     * server asks for. The server-side and alias-listing methods throw because only client
     * authentication is used.
     */
    public class ClientKeyManager extends X509ExtendedKeyManager {
        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            // Records that the server requested a client certificate. If the handshake then fails,
            // HandshakeThread keeps this code instead of INVALIDCERT.
            errorCode = ErrorCode.SSGSOCKET_ERR_NEEDCLIENTCERT;
            return clientAlias;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            throw new UnsupportedOperationException();
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return certificateChain;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return privateKey;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            throw new UnsupportedOperationException();
        }
    }
}
