/*
 * Lazily created singleton ServiceChecker that reports availability as whether the shared
 * SsgProxyInfo instance is enabled.
 */
package com.galsario.remote;

import com.galsario.remote.soliton.SsgProxyInfo;

public class DefaultServiceChecker implements ServiceChecker {
    private static ServiceChecker instance;

    private DefaultServiceChecker() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ServiceChecker getInstance() {
        if (instance == null) {
            instance = new DefaultServiceChecker();
        }

        return instance;
    }

    @Override
    public boolean isAvailable() {
        return SsgProxyInfo.getInstance().isEnabled();
    }
}
