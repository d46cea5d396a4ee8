/*
 * The test checks that a cloud account's policy is applied at sign-in. It writes a properties file
 * defining two accounts, starts a dedicated CloudServer on it, and signs in as each account in
 * turn. The first account has savePassword=0 and the second sets a frame rate of 15 and a session
 * idle of 20. After each sign-in, it reads the StePolicy singleton and the stored preferences.
 * tearDown resets the policy so later tests see default settings.
 */
package com.galsario.remote.task.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.policy.StePolicy;
import com.galsario.remote.preference.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudServer;

/**
 * The enterprise sign-in's last step: the service's policy (getpolicy) sets the frame-rate cap
 * and session idle time, and decides whether the password may be kept.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ((StePolicy) ProductPolicy.PolicyProvider.getPolicy()).resetSettings(false);
    }

    /**
     * Resets the app before every sign-in, then waits up to 30 s for ST_LOGIN.
     */
    private void signIn(CloudServer cloud, String email, String password) throws Exception {
        StandInLogin.freshApp();
        StandInLogin.signIn(cloud.httpsUrl(), email, password);
        StandInLogin.until(30000, () -> LoginManager.getInstance(app).getState().isStatus(LoginState.LoginStatus.ST_LOGIN));
    }

    @Test
    public void policyOfTheServiceIsApplied() throws Exception {
        File data = File.createTempFile("cloud", ".properties");
        data.deleteOnExit();
        FileOutputStream out = new FileOutputStream(data);
        // The wiper account sets only savePassword=0. The keeper account sets only framerate and
        // sessionIdle, so its saved password comes from the default policy.
        out.write(("accounts=keeper,wiper\n"
                + "account.keeper.email=keeper@example.com\naccount.keeper.password=Keep1234\n"
                + "account.keeper.policy.framerate=15\naccount.keeper.policy.sessionIdle=20\n"
                + "account.wiper.email=wiper@example.com\naccount.wiper.password=Wipe1234\n"
                + "account.wiper.policy.savePassword=0\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        CloudServer cloud = CloudServer.start(data);
        try {
            StePolicy policy = (StePolicy) ProductPolicy.PolicyProvider.getPolicy();

            // The account that forbids saving goes first, so the second sign-in shows the policy
            // being switched back on.
            signIn(cloud, "wiper@example.com", "Wipe1234");
            AppPreferences prefs = new AppPreferences(app);
            assertFalse(policy.isSavePassword());
            assertTrue(TextUtils.isEmpty(prefs.getCloudPwdEnhanced()));
            // stay-login reads false here even though true is passed as the fallback.
            assertFalse(prefs.getStayLogin(true));

            // stays signed out (stay-login is off now): the next account signs in by hand
            signIn(cloud, "keeper@example.com", "Keep1234");
            // A new AppPreferences instance is built so the values are read after the second
            // sign-in.
            prefs = new AppPreferences(app);
            assertTrue(policy.isSavePassword());
            assertEquals(15, policy.getFrameRate());
            assertEquals(20, policy.getSessionIdle());
            // The password is stored only in encrypted form, and decrypting it gives back what was
            // typed.
            assertEquals("Keep1234", StringCipher.getInstance(app).decrypt(prefs.getCloudPwdEnhanced()));
        } finally {
            // The dedicated server is stopped even when an assertion fails. After that, the shared
            // server that other tests use is obtained again.
            cloud.stop();
            CloudServer.shared();
        }
    }
}
