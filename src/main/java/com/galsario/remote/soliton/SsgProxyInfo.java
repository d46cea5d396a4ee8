/*
 * Holds gateway proxy settings: an enabled flag, host, port, gateway id and password, and a second
 * address, user and password. New instances come from ProxyInfoBuilder, whose setters fill a
 * private draft and whose build() returns a field-by-field copy. Because of that copy, later
 * setter calls do not reach an already built object. One process-wide instance is reached through
 * getInstance(), which lazily creates a default one that is disabled, has null strings and uses
 * port 45443. setInstance() replaces that instance.
 */
package com.galsario.remote.soliton;

import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsgProxyInfo {
    private final Logger logger = LoggerFactory.getLogger("ST-SSG");
    private boolean enabled = false;
    private String host;
    private int port = 45443;
    private String id;
    private String ssgPassword;
    private String scAddr;
    private String scUser;
    private String scPassword;

    @Override
    public boolean equals(Object obj) {
        // An object of another type makes the cast throw; the exception is logged and the result
        // is false. A null argument casts without error and fails the null test.
        try {
            SsgProxyInfo bean = (SsgProxyInfo) obj;
            // TextUtils.equals treats two nulls as equal, so two default instances compare equal.
            return bean != null && enabled == bean.isEnabled()
                    && port == bean.port
                    && TextUtils.equals(host, bean.host)
                    && TextUtils.equals(id, bean.id)
                    && TextUtils.equals(ssgPassword, bean.ssgPassword)
                    && TextUtils.equals(host, bean.host)
                    && TextUtils.equals(scAddr, bean.scAddr)
                    && TextUtils.equals(scUser, bean.scUser)
                    && TextUtils.equals(scPassword, bean.scPassword);
        } catch (Exception e) {
            logger.warn("Cast Exception:\n", e);
        }
        return false;
    }

    public int getPort() {
        return port;
    }

    public String getSsgPassword() {
        return ssgPassword;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "SSGProxyInfoBean{" +
                "mIsEnableSSG=" + enabled +
                ", mSSGHost='" + host + '\'' +
                ", mSSGPort=" + port +
                ", mSSGId='" + id + '\'' +
                ", mSSGPwd='" + ssgPassword + '\'' +
                ", mSCAddr='" + scAddr + '\'' +
                ", mSCUsr='" + scUser + '\'' +
                ", mSCPwd='" + scPassword + '\'' +
                '}';
    }

    public String getScAddr() {
        return scAddr;
    }

    public String getScPassword() {
        return scPassword;
    }

    public String getScUser() {
        return scUser;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return id;
    }

    /**
     * Leaves every field at its declared default: enabled false, port 45443 and null strings.
     */
    private SsgProxyInfo() {
    }

    public static class ProxyInfoBuilder {
        /**
         * Draft that the setters mutate; it is never handed out, only copied by build().
         */
        private final SsgProxyInfo sSsgProxyInfo = new SsgProxyInfo();

        public ProxyInfoBuilder setEnabled(boolean enable) {
            sSsgProxyInfo.enabled = enable;
            return this;
        }

        public ProxyInfoBuilder setScPassword(String pScPassword) {
            sSsgProxyInfo.scPassword = pScPassword;
            return this;
        }

        public ProxyInfoBuilder setScUser(String pScUser) {
            sSsgProxyInfo.scUser = pScUser;
            return this;
        }

        public ProxyInfoBuilder setHost(String pSsgAddr) {
            sSsgProxyInfo.host = pSsgAddr;
            return this;
        }


        public ProxyInfoBuilder setId(String pSsgUser) {
            sSsgProxyInfo.id = pSsgUser;
            return this;
        }

        public ProxyInfoBuilder setSsgPassword(String pSsgPwd) {
            sSsgProxyInfo.ssgPassword = pSsgPwd;
            return this;
        }

        public ProxyInfoBuilder setPort(int pSsgPort) {
            sSsgProxyInfo.port = pSsgPort;
            return this;
        }

        public ProxyInfoBuilder setScAddr(String pScAddr) {
            sSsgProxyInfo.scAddr = pScAddr;
            return this;
        }

        public SsgProxyInfo build() {
            // Copying lets one builder produce several independent instances, each reflecting the
            // setters called so far.
            return new SsgProxyInfo(sSsgProxyInfo);
        }
    }

    /**
     * volatile so that a thread seeing a non-null value also sees the fully constructed object in
     * the double-checked getInstance.
     */
    private static volatile SsgProxyInfo sInstance;

    public static SsgProxyInfo getInstance() {
        // The unsynchronized check skips locking once the instance is set; the second check inside
        // the lock keeps two racing threads from both creating one.
        if (sInstance == null) {
            synchronized (SsgProxyInfo.class) {
                if (sInstance == null) {
                    sInstance = new ProxyInfoBuilder().build();
                }
            }
        }
        return sInstance;
    }

    private SsgProxyInfo(final SsgProxyInfo copy) {
        this.enabled = copy.isEnabled();
        this.host = copy.host;
        this.port = copy.port;
        this.id = copy.id;
        this.ssgPassword = copy.ssgPassword;
        this.scAddr = copy.scAddr;
        this.scUser = copy.scUser;
        this.scPassword = copy.scPassword;
    }

    /**
     * Synchronized on the class, like the creation block in getInstance, so a replacement and a
     * lazy creation cannot interleave; passing null makes the next getInstance build a fresh
     * default.
     */
    public static synchronized void setInstance(SsgProxyInfo pInstance) {
        SsgProxyInfo.sInstance = pInstance;
    }
}
