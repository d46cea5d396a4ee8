package com.galsario.remote.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.galsario.remote.build.BuildConfig;
import com.galsario.remote.cloud.portal.OOBELoginActivity;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.crypto.EncryptedPreferences;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.task.Task;

import java.util.List;
import java.util.Locale;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build and edition configuration, store facts, the login screen, and values shared app-wide.
 * The edition comes from BuildConfig.FLAVOR; ProductPolicy.PolicyProvider caches it.
 */
public class AppConfig {
    private static final Logger log = LoggerFactory.getLogger("ST-Main");

    /** The ordinal goes to the engine (nativeSetPolicy): the order is fixed. */
    public enum ProductEdition {
        STP, STB, STE
    }

    /** Stored cloud password for STE when none is saved. Its value is not known: empty. */
    public static final String DEFAULT_ENCRYPTED_PASSWORD = "";

    /** Cloud base URL when neither the preference nor the system property sets one. */
    public static final String DEFAULT_CLOUD_URL = "https://127.0.0.1:8443";
    /** System property that overrides the default cloud base URL (runs, tests). */
    public static final String CLOUD_URL_PROPERTY = "galsario.cloud.url";
    /** Preference key of a cloud base URL set at run time; it wins over the default. */
    public static final String SP_KEY_CLOUD_URL = "SP_KEY_CLOUD_URL";
    /** System property that overrides BeStatusRequest's fixed service status base (runs, tests). */
    public static final String BE_STATUS_URL_PROPERTY = "galsario.bestatus.url";

    // Values kept for the process lifetime
    public static String cachedValue;
    public static String cachedToken;
    public static String cachedDeviceId;
    public static String cachedSession;
    public static boolean forceUpdate = false;

    private static boolean debugLogging = false;
    private static boolean networkDebug = false;
    private static DisplayMetrics displayMetrics;

    private AppConfig() {
    }

    public static ProductEdition getEdition() {
        return ProductEdition.valueOf(BuildConfig.FLAVOR);
    }

    /** Follows the policy's edition, so ProductPolicy.PolicyProvider.setProductLine applies. */
    public static boolean isEnterprise() {
        return ProductPolicy.PolicyProvider.isSte();
    }

    /** The secure gateway (SSG) and its proxy belong to the enterprise edition. */
    public static boolean hasSsoSupport() {
        return isEnterprise();
    }

    public static boolean isRelease() {
        return !BuildConfig.DEBUG;
    }

    public static boolean isInternalBuild() {
        return "internal".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isBetaBuild() {
        return "beta".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isPublicBuild() {
        return !isInternalBuild() && !isBetaBuild();
    }

    public static boolean isProductionServer() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    /**
     * Part of the 'copy is not genuine' check (FirstActivity): only a ready engine passes it.
     * No build turns this on.
     */
    public static boolean isFeatureEnabled() {
        return false;
    }

    /** Laser and other new whiteboard tools are shown disabled, not hidden, on old servers. */
    public static boolean shouldDisableUnsupportedTools() {
        return false;
    }

    public static boolean isDebugLogging() {
        return debugLogging;
    }

    /** Debug logging puts the root logger at DEBUG; off puts it back at INFO. */
    public static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
        ILoggerFactory factory = LoggerFactory.getILoggerFactory();
        if (factory instanceof LoggerContext) {
            ((LoggerContext) factory).getLogger(Logger.ROOT_LOGGER_NAME)
                    .setLevel(enabled ? Level.DEBUG : Level.INFO);
        }
    }

    public static boolean isNetworkDebug() {
        return networkDebug;
    }

    public static void setNetworkDebug(boolean enabled) {
        networkDebug = enabled;
    }

    // Store

    public static boolean isGooglePlay() {
        return true;
    }

    public static boolean isSupportedStore() {
        return isGooglePlay();
    }

    public static String getStoreName() {
        return "Google Play";
    }

    public static String getStoreCode() {
        return "googleplay";
    }

    public static Uri getMarketUri(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }

    public static String getDetailsUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getAcknowledgementsPath() {
        return "file:///android_asset/acknowledgements.html";
    }

    // Server versions: 0 means every server version qualifies

    /** Lowest server version that needs no streamer upgrade. */
    public static int getStreamerMinServerVersion() {
        return 0;
    }

    /** Lowest server version that supports the whiteboard laser. */
    public static int getLaserMinServerVersion() {
        return 0;
    }

    /** Server OS type: 3 Mac, 4 Linux, 5 Windows. */
    public static String getPlatformName(int type) {
        switch (type) {
            case 3:
                return "Mac";
            case 4:
                return "Linux";
            case 5:
                return "Windows";
            default:
                return "Unknown";
        }
    }

    public static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry())
                ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String toHex(byte[] data) {
        return ByteUtils.bytesToHex(data);
    }

    /** First message of a task's BUNDLE_KEY_ERRORS, or null. */
    @SuppressWarnings("unchecked")
    public static String getFirstError(Task.TaskStatus status) {
        if (status == null || status.extraData == null) {
            return null;
        }
        List<String> errors = (List<String>) status.extraData.getSerializable("BUNDLE_KEY_ERRORS");
        return (errors == null || errors.isEmpty()) ? null : errors.get(0);
    }

    public static void setDisplayMetrics(DisplayMetrics metrics) {
        displayMetrics = metrics;
    }

    /** The metrics last set, else the system's. */
    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics != null ? displayMetrics : Resources.getSystem().getDisplayMetrics();
    }

    // Preferences

    public static boolean usesCustomPreferences() {
        return true;
    }

    /** The app's settings store: EncryptedPreferences (FirstActivity moves the old store there). */
    public static SharedPreferences getPreferences(Context context) {
        if (usesCustomPreferences()) {
            return EncryptedPreferences.getInstance(context);
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Cloud base URL: the SP_KEY_CLOUD_URL preference, else the system property
     * galsario.cloud.url, else DEFAULT_CLOUD_URL (this machine).
     */
    public static String getCloudUrl(Context context) {
        String url = getPreferences(context).getString(SP_KEY_CLOUD_URL, null);
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty(CLOUD_URL_PROPERTY, DEFAULT_CLOUD_URL);
        }
        return url;
    }

    public static void setCloudUrl(Context context, String url) {
        getPreferences(context).edit().putString(SP_KEY_CLOUD_URL, url).commit();
    }

    /**
     * A cloud password kept in clear text by older versions is stored encrypted instead, and the
     * clear copy is removed.
     */
    public static void restoreSavedCredential(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        String plain = prefs.getCloudPwd();
        if (TextUtils.isEmpty(plain)) {
            return;
        }
        try {
            if (TextUtils.isEmpty(prefs.getCloudPwdEnhanced())) {
                prefs.setCloudPwdEnhanced(StringCipher.getInstance(context).encrypt(plain));
            }
            prefs.setCloudPwd("");
        } catch (RuntimeException e) {
            log.error("restoreSavedCredential failed", e);
        }
    }

    // Login screen

    /** STELoginActivity for the enterprise edition, OOBELoginActivity otherwise. */
    public static Intent getLoginIntent(Context context) {
        return new Intent(context, isEnterprise() ? STELoginActivity.class : OOBELoginActivity.class);
    }

    /**
     * Replaces the whole task with the login screen, so callers need not finish. doLogout signs
     * out of the cloud first; with doLogout or isOffline the login screen does not sign in again
     * by itself.
     */
    public static void launchLogin(Activity activity, boolean doLogout, boolean isOffline) {
        if (activity == null) {
            return;
        }
        if (doLogout) {
            LoginManager.getInstance(activity.getApplicationContext()).logout();
        }
        Intent intent = getLoginIntent(activity);
        intent.putExtra("DONOT_SIGNIN", doLogout || isOffline);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
