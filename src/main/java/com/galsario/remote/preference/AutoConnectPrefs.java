/*
 * Keeps one auto-connect UUID per account in a private SharedPreferences file of its own, whose
 * name is built from the account.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsario.remote.crypto.HashUtil;

public class AutoConnectPrefs {
    private SharedPreferences prefs;

    public AutoConnectPrefs(Context context, String account){
        String prefName = account+ "_preferences";
        try {
            // The name becomes an MD5 hex of account plus package name plus suffix; if hashing
            // throws, the plain account-based name from the line above is kept.
            prefName = HashUtil.md5Hex( (account + context.getPackageName() + "_preferences").getBytes())+"_preferences";
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public String getAutoConnectUuid(){
        // Returns null when no UUID has been stored for this account.
        return prefs.getString("SP_KEY_AUTO_CONNECT_UUID", null);
    }

    public void setAutoConnectUuid(String uuid){
        prefs.edit().putString("SP_KEY_AUTO_CONNECT_UUID", uuid).commit();
    }
}
