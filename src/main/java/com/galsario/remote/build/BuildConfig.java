package com.galsario.remote.build;

/**
 * Build constants. ACRA reads them by reflection (@AcraCore buildConfigClass); AppConfig takes the
 * edition from FLAVOR. The version follows the manifest.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.soliton.securedesktop.client";
    public static final String BUILD_TYPE = "release";
    // One of AppConfig.ProductEdition's names
    public static final String FLAVOR = "STE";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.4.2.2";

    private BuildConfig() {
    }
}
