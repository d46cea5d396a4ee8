/*
 * Checks that a typed string is non-empty and wholly matches one of Android's stock Patterns:
 * e-mail address, web URL or IP address.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of user-typed addresses: e-mail, web URL and IPv4 address.
 */
public class EmailUtils {

    private EmailUtils() {
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null and empty input both give false before the matcher runs, and matches() rejects text
        // with extra characters around a valid address.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isIpAddress(String address) {
        return !TextUtils.isEmpty(address) && Patterns.IP_ADDRESS.matcher(address).matches();
    }
}
