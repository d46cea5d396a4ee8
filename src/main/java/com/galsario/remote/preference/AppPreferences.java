/*
 * Typed getters and setters over the app's shared preferences, obtained once from AppConfig in the
 * constructor. Each setter opens a fresh editor and writes one key with a synchronous commit,
 * whose result is ignored. Each getter supplies its own default when the key is absent. Several
 * cloud-account and stay-login entries keep two separate keys, and the ProductPolicy Ste flag
 * picks between them on every call. A value written while the flag is one way is therefore not
 * visible after it flips.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.utils.AppConfig;

/**
 * Holds no cached values, so each read goes straight to SharedPreferences and reflects the latest
 * commit.
 */
public class AppPreferences {
    private SharedPreferences prefs;

    /**
     * The preference file is whatever AppConfig returns for this context; every instance built on
     * the same context shares that file.
     */
    public AppPreferences(Context context) {
        prefs = AppConfig.getPreferences(context);
    }

    public Boolean getShowScrollbar() {
        // Scrollbar display is off until set.
        return prefs.getBoolean("SP_KEY_SHOW_SCROLLBAR", false);
    }

    public void setAskRating(Boolean askRating) {
        // commit writes to disk before returning, so calling several setters in a row costs one
        // write each; passing a null Boolean throws NullPointerException on unboxing.
        prefs.edit().putBoolean("ASK_RATING", askRating).commit();
    }

    public void setAskShare(Boolean askShare) {
        prefs.edit().putBoolean("ASK_SHARE", askShare).commit();
    }

    public void setTimes(int times) {
        prefs.edit().putInt("TIMES", times).commit();
    }

    public void setSteListFilter(int value) {
        prefs.edit().putInt("SP_KEY_STE_LIST_FILTER", value).commit();
    }

    public void setFirstRun(Boolean firstRun) {
        prefs.edit().putBoolean("FIRSTRUN", firstRun).commit();
    }

    public void setHintCheck(Boolean hintCheck) {
        prefs.edit().putBoolean("HINTCHECK", hintCheck).commit();
    }

    public void setShowScrollbar(Boolean scrollbar) {
        prefs.edit().putBoolean("SP_KEY_SHOW_SCROLLBAR", scrollbar).commit();
    }

    public void setProxyName(String value) {
        prefs.edit().putString("SP_KEY_PROXY_NAME", value).commit();
    }

    public void setProxyPwd(String value) {
        prefs.edit().putString("SP_KEY_PROXY_PWD", value).commit();
    }

    public int getTimes() {
        return prefs.getInt("TIMES", 0);
    }

    public String getProxyName() {
        return prefs.getString("SP_KEY_PROXY_NAME", "");
    }

    public String getProxyPwd() {
        return prefs.getString("SP_KEY_PROXY_PWD", "");
    }

    /**
     * Read as a String under one key, while getRunBackgroundSte reads a boolean under a different
     * key; the two are independent.
     */
    public String getRunBackground() {
        return prefs.getString("SP_KEY_RUN_BACKGROUND", "");
    }


    public Boolean getRunBackgroundSte() {
        return prefs.getBoolean("SP_KEY_RUN_BACKGROUND_STE", false);
    }

    public int getSteListFilter() {
        return prefs.getInt("SP_KEY_STE_LIST_FILTER", 0);
    }

    public Boolean getAskRating() {
        // Defaults to true, so the rating prompt is enabled until setAskRating(false) is stored.
        return prefs.getBoolean("ASK_RATING", true);
    }

    public Boolean getAutoLock() {
        return prefs.getBoolean("AUTOLOCK", false);
    }

    public Boolean get2FingerSwitchTrackpad() {
        return prefs.getBoolean("SP_KEY_2FINGER_SWITCH_TRACKPAD", true);
    }

    public Boolean getAutoConnect() {
        return prefs.getBoolean("SP_KEY_AUTO_CONNECT", false);
    }

    public Boolean getCompatibleMode() {
        return prefs.getBoolean("SP_KEY_COMPATIBLE_MODE", false);
    }

    public Boolean getLowLatencyAudioSupport() {
        return prefs.getBoolean("SP_KEY_LOW_LATENCY_AUDIO_SUPPORT", false);
    }

    public Boolean getNetworkDegradation() {
        return prefs.getBoolean("SP_KEY_NETWORK_DEGRADATION", true);
    }

    public Boolean getLoginFirst() {
        return prefs.getBoolean("SP_KEY_LOGIN_FIRST", true);
    }

    public Boolean getFirstRun() {
        // Reads true until setFirstRun(false) has been committed, so a fresh install always counts
        // as a first run.
        return prefs.getBoolean("FIRSTRUN", true);
    }

    public Boolean getHintCheck() {
        return prefs.getBoolean("HINTCHECK", true);
    }

    public Boolean getShowOffline() {
        // The default comes from the current product policy's showsHelp, so an unset key can read
        // differently under different policies.
        boolean value = ProductPolicy.PolicyProvider.getPolicy().showsHelp();
        return prefs.getBoolean("SP_KEY_SHOW_OFFLINE", value);
    }

    public int getAskRatingLater() {
        return prefs.getInt("ASK_RATING_LATER", 0);
    }

    public int getAskShareLater() {
        return prefs.getInt("ASK_SHARE_LATER", 0);
    }

    public String getCloudEmail() {
        // Under Ste the key gets an _STE suffix; for example, an email saved by setCloudEmail in
        // Ste mode is read back only while isSte is still true.
        if (ProductPolicy.PolicyProvider.isSte())
            return prefs.getString("SP_KEY_CLOUD_EMAIL_STE", "");
        else
            return prefs.getString("SP_KEY_CLOUD_EMAIL", "");
    }

    public void setLoginFirst(Boolean loginFirst) {
        prefs.edit().putBoolean("SP_KEY_LOGIN_FIRST", loginFirst).commit();
    }

    public String getCloudPrefix() {
        if (ProductPolicy.PolicyProvider.isSte())
            return prefs.getString("SP_KEY_CLOUD_PREFIX_STE", "");
        else
            return prefs.getString("SP_KEY_CLOUD_PREFIX", "");
    }

    public String getCloudTempEmail() {
        if (ProductPolicy.PolicyProvider.isSte())
            return prefs.getString("SP_KEY_CLOUD_TEMP_EMAIL_STE", "");
        else
            return prefs.getString("SP_KEY_CLOUD_TEMP_EMAIL", "");
    }

    public String getCloudTempPwd() {
        if (ProductPolicy.PolicyProvider.isSte())
            return prefs.getString("SP_KEY_CLOUD_TEMP_PWD_STE", "");
        else
            return prefs.getString("SP_KEY_CLOUD_TEMP_PWD", "");
    }

    public String getCloudTempPrefix() {
        if (ProductPolicy.PolicyProvider.isSte())
            return prefs.getString("SP_KEY_CLOUD_TEMP_PREFIX_STE", "");
        else
            return prefs.getString("SP_KEY_CLOUD_TEMP_PREFIX", "");
    }

    /**
     * Unlike the other cloud entries, this key has no Ste variant and is read the same way in both
     * modes.
     */
    public String getCloudPwd() {
        return prefs.getString("SP_KEY_CLOUD_PWD", "");
    }

    public void setAskRatingLater(int askRatingLater) {
        prefs.edit().putInt("ASK_RATING_LATER", askRatingLater).commit();
    }

    public void setAskShareLater(int askShareLater) {
        prefs.edit().putInt("ASK_SHARE_LATER", askShareLater).commit();
    }

    public String getCloudPwdEnhanced() {
        // In Ste mode this reads SP_KEY_CLOUD_PWD_STE, not an enhanced key; setCloudPwdEnhanced
        // writes the same pair of keys.
        if (ProductPolicy.PolicyProvider.isSte())
            return prefs.getString("SP_KEY_CLOUD_PWD_STE", "");
        else
            return prefs.getString("SP_KEY_CLOUD_PWD_ENHANCED", "");
    }

    public void setCloudEmail(String email) {
        if (ProductPolicy.PolicyProvider.isSte())
            prefs.edit().putString("SP_KEY_CLOUD_EMAIL_STE", email).commit();
        else
            prefs.edit().putString("SP_KEY_CLOUD_EMAIL", email).commit();
    }

    public void setCloudPwdEnhanced(String pwdEnh) {
        if (ProductPolicy.PolicyProvider.isSte())
            prefs.edit().putString("SP_KEY_CLOUD_PWD_STE", pwdEnh).commit();
        else
            prefs.edit().putString("SP_KEY_CLOUD_PWD_ENHANCED", pwdEnh).commit();
    }

    public void setCloudPrefix(String prefix) {
        if (ProductPolicy.PolicyProvider.isSte())
            prefs.edit().putString("SP_KEY_CLOUD_PREFIX_STE", prefix).commit();
        else
            prefs.edit().putString("SP_KEY_CLOUD_PREFIX", prefix).commit();
    }

    public void setCloudTempPwd(String tempPwd) {
        if (ProductPolicy.PolicyProvider.isSte())
            prefs.edit().putString("SP_KEY_CLOUD_TEMP_PWD_STE", tempPwd).commit();
        else
            prefs.edit().putString("SP_KEY_CLOUD_TEMP_PWD", tempPwd).commit();
    }

    public void setCloudTempPrefix(String tempPre) {
        if (ProductPolicy.PolicyProvider.isSte())
            prefs.edit().putString("SP_KEY_CLOUD_TEMP_PREFIX_STE", tempPre).commit();
        else
            prefs.edit().putString("SP_KEY_CLOUD_TEMP_PREFIX", tempPre).commit();
    }

    public void setCloudPwd(String pwd) {
        prefs.edit().putString("SP_KEY_CLOUD_PWD", pwd).commit();
    }

    public void setCloudTempEmail(String email) {
        if (ProductPolicy.PolicyProvider.isSte())
            prefs.edit().putString("SP_KEY_CLOUD_TEMP_EMAIL_STE", email).commit();
        else
            prefs.edit().putString("SP_KEY_CLOUD_TEMP_EMAIL", email).commit();

    }

    /**
     * The caller's newLogin is the fallback when nothing is stored, so getStayLogin(true) and
     * getStayLogin(false) differ only before the first setStayLogin.
     */
    public Boolean getStayLogin(boolean newLogin) {
        if (ProductPolicy.PolicyProvider.isSte())
            return prefs.getBoolean("SP_KEY_STAY_LOGIN_STE", newLogin);
        else
            return prefs.getBoolean("SP_KEY_STAY_LOGIN", newLogin);
    }

    public void setStayLogin(Boolean stayLogin) {
        if (ProductPolicy.PolicyProvider.isSte())
            prefs.edit().putBoolean("SP_KEY_STAY_LOGIN_STE", stayLogin).commit();
        else
            prefs.edit().putBoolean("SP_KEY_STAY_LOGIN", stayLogin).commit();
    }
}
