/*
 * Holds one process-wide FulongUser in a static field that callers set, read and clear.
 * updateNotification attaches a notification, creating an empty user first when none is held, and
 * hasNotification checks for one.
 */
package com.galsario.remote.cloud.portal;

import com.galsario.remote.cloud.xml.FulongNotification;
import com.galsario.remote.cloud.xml.FulongUser;

public final class FulongUserHolder {

    private static FulongUser user = null;

    public static void clearUser() {
        user = null;
    }

    public static FulongUser getUser() {
        return user;
    }

    public static boolean hasNotification() {
        return user != null && user.getNotification() != null;
    }

    public static void resetUser() {
        user = null;
    }

    public static void resetUserState() {
        user = null;
    }

    public static void setUser(final FulongUser user) {
        FulongUserHolder.user = user;
    }

    public static void updateNotification(final FulongNotification notification) {

        // A null notification leaves the held user unchanged, even if no user is held.
        if (notification == null) {
            return;
        }

        // Because a blank user is created here, hasNotification becomes true after this call even
        // if setUser was never called.
        if (user == null) {
            user = new FulongUser();
        }

        user.setNotification(notification);
    }
}
