/*
 * Holds the account, client and product settings, device identity, endpoint and session flags that
 * the cloud requests read when they are built. getInstance creates one process-wide instance
 * lazily. The constructor fills defaults from the device and the configured cloud URL, then
 * creates a CloudTaskFactory bound to this object. Callers set credentials, host and certificate
 * alias, then call execute, which passes the request code and extras to that factory to get a
 * Task. Server flag lists go through applyFlags, and reset clears those flags and can also clear
 * the session.
 */
package com.galsario.remote.api;

import android.content.Context;
import android.os.Build;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.util.Base64;

import com.galsario.remote.task.CloudTaskFactory;
import com.galsario.remote.task.Task;
import com.galsario.remote.task.TaskFactory;
import com.galsario.remote.cloud.xml.FulongFlag;
import com.galsario.remote.cloud.xml.FulongOptions;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.SystemInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudAccess {

    /**
     * Uses the same logger name as BaseRequest, so both write to one log channel.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-Cloud");

    /**
     * Set once by getInstance and never replaced afterwards, so the Context from the first call is
     * kept and later Context arguments are ignored.
     */
    private static CloudAccess instance = null;

    private final Context context;

    /**
     * Description of values
     * Client: 'SRC', 'SRS', 'SMC', 'SMX'
     * Account: 'galsario2', 'business'
     * Product: 'STP', 'STB', 'STE', 'STA', 'STV', 'WB2', 'STG_RMC', 'GH360', 'SOS'
     */
    private AccountType accountType;
    private ClientType clientType;
    private ProductType productType;

    /**
     * Created in the constructor, so execute works on any constructed object, shared or not.
     */
    private TaskFactory requestDispatcher = null;

    /**
     * getAccountType returns the constant's name, so these exact spellings appear in the user
     * agent that CloudRequest builds.
     */
    public static enum AccountType {
        galsario2, business

    }

    /**
     * The constant's name starts the user agent string, before the slash and version.
     */
    public static enum ClientType {
        SRC, SRS, SMC, SMX
    }

    /**
     * The constant's name ends the user agent string; getProductType gives an empty string when
     * none is set.
     */
    public static enum ProductType {
        STP, STB, STE, STA, STV, WB2, STG_RMC, GH360, SOS
    }

    /**
     * Joined with secret in getAuthorization. FeaturesRequest also stamps it as the account on
     * each feature license.
     */
    private String clientId;

    private String secret;

    /**
     * After setHost parses its input, this holds only the host name; the scheme and port go to
     * protocol and port.
     */
    private String host;

    private String protocol;

    /**
     * Stays 0 until setHost parses a URL. Then it is the URL's port, or 80 for http and 443 for
     * anything else when the URL has no usable port.
     */
    private int port = 0;

    private String appVersion;

    private String deviceName;

    private String deviceUuid;

    /**
     * reset(true) sets it to an empty string, not to null.
     */
    private String sessionId;

    private String osRelease;

    /**
     * ServersRequest replaces it with the options from each successful servers response.
     */
    private FulongOptions options = null;

    private boolean ready = false;

    private String pinnedHost = null;

    private String relayHost = null;

    /**
     * Filled by setCertAlias from the Android KeyChain. On a lookup failure the key and the chain
     * are both set back to null.
     */
    private String certAlias = null;
    private X509Certificate[] certChain = null;
    private PrivateKey privateKey = null;


    // OTP: One Time Password
    public Boolean otpEnabled = false;
    // DA_FLOW_201305
    public Boolean dataFlowEnabled = false;
    // RELAY_SSL_PROBE
    public Boolean sslProbeEnabled = false;
    // VERIFY_KEY
    public String verifyKey = "";

    /**
     * Synchronized, so two threads making the first call at once still create only one instance.
     * The warning is logged only when that creation happens.
     */
    public static synchronized CloudAccess getInstance(Context context) {
        if (null == instance) {
            logger.warn("CloudAccess::Re-construction...");
            instance = new CloudAccess(context);

        }

        return instance;
    }

    /**
     * The constructor is public, so objects built here are separate from the shared instance.
     * Defaults are galsario2, SRC and STE. Version, UUID and name are read once here and do not
     * follow later device changes.
     */
    public CloudAccess(Context context) {
        this.context = context;
        // ServersRequest sends this as android/<release> in its platform parameter.
        osRelease = Build.VERSION.RELEASE;

        this.setAccountType(AccountType.galsario2);
        this.setClientType(ClientType.SRC);
        this.setProductType(ProductType.STE);

        this.setAppVersion(SystemInfo.getAppVersionName(context));
        this.setDeviceUuid(SystemInfo.getUniqueId(context));
        this.setDeviceName(SystemInfo.getDeviceName());

        // The configured cloud; the enterprise screens replace it with the URL the user enters.
        this.setHost(AppConfig.getCloudUrl(context));

        this.requestDispatcher = new CloudTaskFactory(this);

    }

    /**
     * The three boolean flags are always cleared. The verify key and session id are cleared only
     * when clearSession is true, so reset(false) keeps both.
     */
    public void reset(boolean clearSession) {
        otpEnabled = false;
        dataFlowEnabled = false;
        sslProbeEnabled = false;

        if (clearSession) {
            verifyKey = "";
            sessionId = "";
        }

    }

    /**
     * Only ever turns flags on, so a flag missing from the list keeps its earlier value; call
     * reset first to drop flags the server no longer sends. Names match without regard to case,
     * and unknown names are ignored. If VERIFY_KEY appears twice, the last content wins. A null or
     * empty list changes nothing and logs nothing.
     */
    public void applyFlags(List<FulongFlag> flags) {
        if (null != flags && 0 < flags.size()) {
            for (FulongFlag flag : flags) {
                String name = flag.getFlag();
                if (name.equalsIgnoreCase("ONE_TIME_PASSWORD")) {
                    otpEnabled = true;
                } else if (name.equalsIgnoreCase("DA_FLOW_201305")) {
                    dataFlowEnabled = true;
                } else if (name.equalsIgnoreCase("VERIFY_KEY")) {
                    verifyKey = flag.getFlagContent();
                } else if (name.equalsIgnoreCase("RELAY_SSL_PROBE")) {
                    sslProbeEnabled = true;
                }
            }

            // The verify key itself is not logged
            logger.info("OTP:{}, DataFlow:{}, VK:{}, SSLProbe:{}",
                    otpEnabled, dataFlowEnabled, TextUtils.isEmpty(verifyKey) ? "" : "***", sslProbeEnabled);
        }

    }

    /**
     * On API 14 and above with a non-empty alias, this loads the key and chain from KeyChain.
     * Those calls may block, so run this off the main thread. On older releases, or with an empty
     * alias, the key and chain keep whatever an earlier call left.
     */
    public void setCertAlias(String alias) {
        this.certAlias = alias;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && (!TextUtils.isEmpty(certAlias))) {
            try {
                privateKey = KeyChain.getPrivateKey(context, certAlias);
                certChain = KeyChain.getCertificateChain(context, certAlias);
            } catch (KeyChainException | InterruptedException e) {
                logger.error("setCertAlias Exception:\n", e);
                privateKey = null;
                certChain = null;
            }
        }
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setHost(String host) {
        this.host = host;
        if (this.host != null) {
            try {
                String address = this.host;
                if (!address.startsWith("http://") && !address.startsWith("https://")) {
                    // Set Default Host as secure web site
                    address = "https://" + address;
                }

                URL url = new URL(address);
                this.protocol = url.getProtocol();
                this.host = url.getHost();
                this.port = url.getPort();

                // URL.getPort returns -1 when the URL names no port. That case, and any value
                // outside the TCP port range, falls back to the scheme's default port.
                if (port <= 0 || port > 65535) {
                    this.port = this.protocol.equalsIgnoreCase("http") ? 80 : 443;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceUuid(String uuid) {
        this.deviceUuid = uuid;
    }

    public String getDeviceUuid() {
        return this.deviceUuid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setProductType(ProductType product) {
        this.productType = product;
    }

    /**
     * Gives an empty string for an unset product; getAccountType and getClientType have no such
     * null check.
     */
    public String getProductType() {
        return (null == productType ? "" : productType.toString());
    }

    public void setAccountType(AccountType account) {
        this.accountType = account;
    }

    public void setClientType(ClientType client) {
        this.clientType = client;
    }

    public String getAccountType() {
        return this.accountType.toString();
    }

    public String getClientType() {
        return this.clientType.toString();
    }

    public String getOsRelease() {
        return this.osRelease;
    }

    /**
     * @return ready
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * @param ready the ready to set
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * @return pinnedHost
     */
    public String getPinnedHost() {
        return pinnedHost;
    }

    /**
     * @param pinnedHost the pinnedHost to set
     */
    public void setPinnedHost(String pinnedHost) {
        this.pinnedHost = pinnedHost;
    }

    /**
     * @param relayHost the relayHost to set
     */
    public void setRelayHost(String relayHost) {
        this.relayHost = relayHost;
    }

    /**
     * @return privateKey
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * @return certAlias
     */
    public String getCertAlias() {
        return certAlias;
    }

    /**
     * @return certChain
     */
    public X509Certificate[] getCertChain() {
        return certChain;
    }

    /**
     * @return context
     */
    @Deprecated
    public Context getContext() {
        return this.context;
    }

    /**
     * @return options
     */
    public FulongOptions getOptions() {
        return options;
    }

    /**
     * @param options the options to set
     */
    public void setOptions(FulongOptions options) {
        this.options = options;
    }

    /**
     * Joins clientId and secret with a colon, then Base64-encodes the result without line breaks,
     * which is the HTTP Basic credential form. Example: "u" and "p" give "u:p", which encodes to
     * "dTpw". A null field appears as the text "null".
     */
    public String getAuthorization() {
        String authorization = clientId + ":" + secret;

        return Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Passes straight to the factory built in the constructor; the Task chosen for each request
     * code is decided there.
     */
    public Task execute(int requestCode, Object... extra) {
        return requestDispatcher.createTask(requestCode, extra);

    }


}
