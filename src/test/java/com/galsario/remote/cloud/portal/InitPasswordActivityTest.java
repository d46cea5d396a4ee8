/*
 * Drives the first-password flow through Robolectric screens backed by a CloudServer. One test
 * fills the first-password screen with a blank email and checks that it is refused before any
 * request goes out. The other test runs on its own server: it signs in with a one-time password,
 * confirms the activation notice, follows the started intent into InitPasswordActivity, sets a
 * password, then signs in again with that password. Each step waits for the next screen or alert
 * through Screens. The server's request log and account state show what actually reached the
 * cloud.
 */
package com.galsario.remote.cloud.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.galsario.remote.MainActivity;
import com.galsario.remote.bean.SteUrlBean;
import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.preference.AppPreferences;

import jp.co.soliton.securedesktop.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudServer;

/**
 * An account without a password on a new device: its one-time password signs in, the sign-in
 * activates the device, and the first-password screen sets the password on the server typed at
 * the login screen (https only, as these screens accept).
 */
@RunWith(RobolectricTestRunner.class)
public class InitPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInLogin.freshApp();
        // First run is cleared after StandInLogin.freshApp(), so building an activity below opens
        // that screen directly.
        new AppPreferences(RuntimeEnvironment.getApplication()).setFirstRun(false);
        // a device has an id (the device uuid the cloud activates); Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e7c0a11deadbeef");
    }

    @Test
    public void blankEmailIsSaidToBeInvalid() throws Exception {
        CloudServer cloud = CloudServer.shared();
        // The request count is taken before the click; the same count afterwards shows the blank
        // email was refused on the device.
        int sent = cloud.requests().size();
        InitPasswordActivity init = Robolectric.buildActivity(InitPasswordActivity.class).setup().get();
        ((EditText) init.findViewById(R.id.url_text)).setText(cloud.httpsUrl());
        ((EditText) init.findViewById(R.id.email_text)).setText("   ");
        ((EditText) init.findViewById(R.id.password_text)).setText("N3wPassw0rd");
        ((EditText) init.findViewById(R.id.password_confirm)).setText("N3wPassw0rd");
        init.findViewById(R.id.initpassword_btn).performClick();
        Screens.showing(init, R.string.oobe_login_diag_err_text_ste);
        assertEquals(sent, cloud.requests().size());
    }

    @Test
    public void oneTimePasswordActivatesTheDeviceThenTheFirstPasswordIsSet() throws Exception {
        // its own stand-in: the account keeps the password set here
        CloudServer own = CloudServer.start();
        // The finally block stops this server and then calls CloudServer.shared(), so the shared
        // server is in place for later tests even when an assertion fails.
        try {
            STELoginActivity login = StandInLogin.signIn(own.httpsUrl(), "newcomer@example.com", "K7Q2-M9XD").get();
            // The negative button dismisses the activation notice; the log must then hold the
            // activate call with status 200.
            Screens.press(Screens.showing(login, R.string.ste_login_activated_text), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(own.requests().contains("PUT /api/fulong/v2/activate 200"));

            Intent next = Screens.started(login);
            assertEquals(InitPasswordActivity.class.getName(), next.getComponent().getClassName());
            // The SteUrlBean extra carries the sign-in details forward; the URL field is filled
            // from it, so only the two password fields are typed.
            assertTrue(next.getSerializableExtra("STE_URL_BEAN") instanceof SteUrlBean);
            InitPasswordActivity init = Robolectric.buildActivity(InitPasswordActivity.class, next).setup().get();
            assertEquals(own.httpsUrl(), ((EditText) init.findViewById(R.id.url_text)).getText().toString());
            ((EditText) init.findViewById(R.id.password_text)).setText("N3wPassw0rd");
            ((EditText) init.findViewById(R.id.password_confirm)).setText("N3wPassw0rd");
            init.findViewById(R.id.initpassword_btn).performClick();
            Screens.press(Screens.showing(init, R.string.initpassword_diag_init_success_text),
                    DialogInterface.BUTTON_NEGATIVE);
            // hasPassword is checked on the server, not the screen, so the new password really
            // reached this account.
            assertTrue(own.hasPassword("newcomer@example.com"));

            // back at the login screen, the new password signs in
            next = Screens.started(init);
            assertEquals(STELoginActivity.class.getName(), next.getComponent().getClassName());
            // The login screen is built from the intent InitPasswordActivity started. Only the
            // password is typed, so the URL and email must come from that intent or from saved
            // settings.
            STELoginActivity again = Robolectric.buildActivity(STELoginActivity.class, next).setup().get();
            ((EditText) again.findViewById(R.id.password_text)).setText("N3wPassw0rd");
            again.findViewById(R.id.sign_in_btn).performClick();
            assertEquals(MainActivity.class.getName(), Screens.started(again).getComponent().getClassName());
        } finally {
            own.stop();
            CloudServer.shared();
        }
    }
}
