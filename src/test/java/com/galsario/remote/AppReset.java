package com.galsario.remote;

import android.support.v4.content.FileProvider;

import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.policy.ProductPolicy;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app keeps its stores and settings in process-wide singletons, made once per process on a
 * device; each test starts from fresh ones (a new application, new private storage).
 */
public final class AppReset {

    private AppReset() {
    }

    public static void fresh() throws Exception {
        StandInLogin.freshApp();
        ProductPolicy.PolicyProvider.setProductLine(null);
        // FileProvider keeps the roots of the first application's directories
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
