/*
 * Keeps the shop context, a main-thread handler, the store code and a map for extra values.
 * initialize puts a concrete FeatureShopImpl into the static instance.
 */
package com.galsario.remote.featureshop;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

import com.galsario.remote.utils.AppConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FeatureShop {

    private static final Logger logger = LoggerFactory.getLogger("ST-FeatureShop");
    protected static FeatureShop instance;
    protected Context context;
    protected String productName;
    protected Handler handler;
    protected HashMap<String, Object> extras;

    public FeatureShop(Context context) {
        this.context = context;
        // The Handler binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();
        productName = AppConfig.getStoreCode();
        extras = new HashMap<String, Object>();
    }

    public static void initialize(Context context) {
        // Each call replaces the instance that was stored before.
        instance = new FeatureShopImpl(context);
    }
}
