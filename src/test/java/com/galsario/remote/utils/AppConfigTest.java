/*
 * These tests check how AppConfig chooses the login screen, launches it, resolves the cloud URL,
 * and moves an old clear-text password into the cipher. setUp resets app state with AppReset.fresh
 * and saves the cloud URL system property. tearDown clears the product-line override and puts the
 * property back, clearing it when it was unset. This matters because system properties are
 * JVM-wide and would otherwise leak into later tests.
 */
package com.galsario.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galsario.remote.AppReset;
import com.galsario.remote.cloud.portal.OOBELoginActivity;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private String urlProperty;

    @Before
    public void setUp() throws Exception {
        AppReset.fresh();
        // May be null. tearDown uses the null to decide between clearing the property and
        // restoring it.
        urlProperty = System.getProperty(AppConfig.CLOUD_URL_PROPERTY);
    }

    @After
    public void tearDown() {
        ProductPolicy.PolicyProvider.setProductLine(null);
        if (urlProperty == null) {
            System.clearProperty(AppConfig.CLOUD_URL_PROPERTY);
        } else {
            System.setProperty(AppConfig.CLOUD_URL_PROPERTY, urlProperty);
        }
    }

    private static String loginScreen(Context context) {
        return AppConfig.getLoginIntent(context).getComponent().getClassName();
    }

    /** This build is the enterprise edition; the other editions sign in on the OOBE screen. */
    @Test
    public void loginScreenFollowsEdition() {
        Context context = RuntimeEnvironment.getApplication();
        // With no override, the edition is STE, and its login screen is STELoginActivity.
        assertEquals(AppConfig.ProductEdition.STE, AppConfig.getEdition());
        assertEquals(STELoginActivity.class.getName(), loginScreen(context));
        // setProductLine overrides the edition, and tearDown sets it back to null.
        ProductPolicy.PolicyProvider.setProductLine(AppConfig.ProductEdition.STP);
        assertEquals(OOBELoginActivity.class.getName(), loginScreen(context));
        ProductPolicy.PolicyProvider.setProductLine(AppConfig.ProductEdition.STB);
        assertEquals(OOBELoginActivity.class.getName(), loginScreen(context));
    }

    /** Callers don't finish: the login screen must replace the whole task itself. */
    @Test
    public void launchLoginReplacesTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

        AppConfig.launchLogin(activity, true, false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), intent.getComponent().getClassName());
        // Masking checks that both NEW_TASK and CLEAR_TASK are set, and ignores any other flags.
        assertEquals(taskFlags, intent.getFlags() & taskFlags);
        // A first argument of true adds DONOT_SIGNIN=true.
        assertTrue(intent.getBooleanExtra("DONOT_SIGNIN", false));

        AppConfig.launchLogin(activity, false, true);
        // A second argument of true also sets DONOT_SIGNIN.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("DONOT_SIGNIN", false));
        AppConfig.launchLogin(activity, false, false);
        // With both arguments false, the extra must be present and false, because the default here
        // is true.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("DONOT_SIGNIN", true));
    }

    @Test
    public void cloudUrlFromPreferenceElsePropertyElseDefault() {
        Context context = RuntimeEnvironment.getApplication();
        System.clearProperty(AppConfig.CLOUD_URL_PROPERTY);
        // With no preference and no property set, the default URL is returned.
        assertEquals(AppConfig.DEFAULT_CLOUD_URL, AppConfig.getCloudUrl(context));
        System.setProperty(AppConfig.CLOUD_URL_PROPERTY, "http://cloud.example.test:81");
        assertEquals("http://cloud.example.test:81", AppConfig.getCloudUrl(context));
        // A stored preference takes priority over the system property that is still set.
        AppConfig.setCloudUrl(context, "https://ste.example.test");
        assertEquals("https://ste.example.test", AppConfig.getCloudUrl(context));
    }

    /** A cloud password that older versions kept in clear text is moved into the cipher. */
    @Test
    public void clearCloudPasswordIsStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(context);
        prefs.setCloudPwd("Passw0rd");

        AppConfig.restoreSavedCredential(context);

        // The clear-text field is emptied, not left holding the old password.
        assertEquals("", prefs.getCloudPwd());
        String stored = prefs.getCloudPwdEnhanced();
        // The stored value must differ from the clear text and must decrypt back to it.
        assertNotEquals("Passw0rd", stored);
        assertEquals("Passw0rd", StringCipher.getInstance(context).decrypt(stored));
    }
}
