/*
 * Process-wide cache of PromoInfo entries keyed by their state value; a later entry with the same
 * state replaces the earlier one.
 */
package com.galsario.remote.cloud.portal;

import com.galsario.remote.bean.PromoInfo;

import java.util.HashMap;
import java.util.Map;

public final class DeviceInfoCache {
    public static DeviceInfoCache instance = null;
    private Map<Integer, PromoInfo> cache = null;

    public DeviceInfoCache() {
        if (cache == null)
            cache = new HashMap<Integer, PromoInfo>();
    }

    /**
     * Synchronized so two threads calling it at once can't each create an instance; objects made
     * with the public constructor keep their own separate maps.
     */
    public synchronized static DeviceInfoCache getInstance() {
        if (instance == null)
            instance = new DeviceInfoCache();
        return instance;
    }

    public void put(PromoInfo promoInfo) {
        // Null input is skipped, so promoInfo.state is never read from a null reference.
        if (promoInfo != null) {
            if (cache != null)
                cache.put(promoInfo.state, promoInfo);
        }
    }

    public void clear() {
        if (cache != null)
            cache.clear();
    }

}
