/*
 * Exercises the consumer login screen and the screens it starts for a result, with the product
 * line forced to STP in setUp and cleared in tearDown. Each test builds the login from
 * AppConfig.getLoginIntent. Child screens are built from the intents the login's shadow records.
 * Their results are handed back with receiveResult, which reaches the login's result handling
 * without a real back stack. Outcomes are read from started intents, alert texts, the CloudServer
 * request log and reset-mail list, and AppPreferences.
 */
package com.galsario.remote.cloud.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.galsario.remote.MainActivity;
import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.connect.AccountLoginState;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.AppConfig;

import java.lang.reflect.Field;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.cloud.CloudServer;

/**
 * The consumer edition's login screen (ProductPolicy set to STP, so AppConfig.getLoginIntent
 * names OOBELoginActivity): sign-in, account creation and password reset against the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OOBELoginActivityTest {

    /**
     * The field is static but reassigned in each setUp, so every test sees CloudServer.shared() as
     * it was when that test started.
     */
    private static CloudServer cloud;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        StandInLogin.freshApp();
        // Setting the static instance field to null by reflection keeps a login state left by an
        // earlier test from carrying into this one.
        Field f = AccountLoginState.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // This must run before login(), because the intent it checks depends on the product line.
        // tearDown sets it back to null so it does not leak into other tests.
        ProductPolicy.PolicyProvider.setProductLine(AppConfig.ProductEdition.STP);
        AppPreferences prefs = new AppPreferences(app);
        prefs.setFirstRun(false);
        prefs.setLoginFirst(false);
    }

    @After
    public void tearDown() {
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    private OOBELoginActivity login() {
        Intent intent = AppConfig.getLoginIntent(app);
        // Fails before any screen is built if the edition switch did not make getLoginIntent name
        // the consumer screen.
        assertEquals(OOBELoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OOBELoginActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void untilFinished(Activity a) throws Exception {
        // Waits, with the same 30000 limit Screens uses, until the child screen calls finish; its
        // result code is read only after that.
        StandInLogin.until(30000, a::isFinishing);
    }

    @Test
    public void signInOpensTheComputerList() throws Exception {
        OOBELoginActivity login = login();
        type(login, R.id.email_text, "tester@example.com");
        type(login, R.id.password_text, "Passw0rd");
        login.findViewById(R.id.sign_in_btn).performClick();

        Intent next = Screens.started(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The verify call with status 200 shows the sign-in was decided by the server. The stored
        // cloud email shows the address was saved.
        assertTrue(cloud.requests().contains("POST /api/fulong/v2/verify 200"));
        assertEquals("tester@example.com", new AppPreferences(app).getCloudEmail());
    }

    @Test
    public void createdAccountComesBackToTheLoginScreen() throws Exception {
        // its own stand-in (the new account stays); start() points the app's cloud setting at it
        CloudServer own = CloudServer.start();
        try {
            OOBELoginActivity login = login();
            login.findViewById(R.id.create_account).performClick();
            // getNextStartedActivityForResult keeps the request intent, so receiveResult later
            // routes the result back to this same request.
            ShadowActivity.IntentForResult create = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(CreateAccountActivity.class.getName(), create.intent.getComponent().getClassName());
            CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class, create.intent).setup().get();
            type(screen, R.id.email_text, "newuser@example.com");
            type(screen, R.id.password_text, "Secr3tPass");
            type(screen, R.id.password_confirm, "Secr3tPass");
            screen.findViewById(R.id.create_btn).performClick();
            // nothing is sent before the terms are accepted
            Screens.press(Screens.showing(screen.getString(R.string.oobe_create_diag_accept_tos) + "\n"
                    + screen.getString(R.string.terms_of_service_link)), DialogInterface.BUTTON_POSITIVE);
            untilFinished(screen);
            // RESULT_OK together with the user POST in this server's own log shows the account was
            // created here, not on the shared server.
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(own.requests().contains("POST /api/fulong/v2/user 200"));

            // Handing RESULT_OK back to the login makes it start the success screen, which the
            // next call picks up.
            shadowOf(login).receiveResult(create.intent, Activity.RESULT_OK, null);
            ShadowActivity.IntentForResult success = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(CreateAccountSuccessActivity.class.getName(), success.intent.getComponent().getClassName());
            CreateAccountSuccessActivity done = Robolectric.buildActivity(CreateAccountSuccessActivity.class,
                    success.intent).setup().get();
            done.findViewById(R.id.next_btn).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
            // The second result returns control to the login, which must now hold the new address
            // in its email field.
            shadowOf(login).receiveResult(success.intent, Activity.RESULT_OK, null);
            assertEquals("newuser@example.com", ((EditText) login.findViewById(R.id.email_text)).getText().toString());
        } finally {
            own.stop();
            CloudServer.shared();
        }
    }

    @Test
    public void refusedAccountShowsTheServicesReason() throws Exception {
        OOBELoginActivity login = login();
        login.findViewById(R.id.create_account).performClick();
        CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        type(screen, R.id.email_text, "tester@example.com");
        type(screen, R.id.password_text, "Secr3tPass");
        type(screen, R.id.password_confirm, "Secr3tPass");
        String terms = screen.getString(R.string.oobe_create_diag_accept_tos) + "\n"
                + screen.getString(R.string.terms_of_service_link);
        // The count is taken before either click, so the check after declining the terms covers
        // only that attempt.
        int sent = cloud.requests().size();
        // declined terms: nothing is sent
        screen.findViewById(R.id.create_btn).performClick();
        Screens.press(Screens.showing(terms), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(sent, cloud.requests().size());

        screen.findViewById(R.id.create_btn).performClick();
        Screens.press(Screens.showing(terms), DialogInterface.BUTTON_POSITIVE);
        // The text is the server's refusal for an address that already exists there, since the
        // sign-in test uses the same account. The screen stays open for another try.
        Screens.showing("Email has already been taken.");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resetForAnUnknownAddressSaysSo() throws Exception {
        OOBELoginActivity login = login();
        login.findViewById(R.id.pwd_forgot).performClick();
        ResetPwdActivity screen = Robolectric.buildActivity(ResetPwdActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        type(screen, R.id.email_text, "nobody@example.com");
        screen.findViewById(R.id.send_btn).performClick();
        Screens.showing(screen, R.string.oobe_reset_dialog_wrong_account_desc);
        // resetMails lists the addresses the server mailed; an unknown address must not appear
        // there.
        assertFalse(cloud.resetMails().contains("nobody@example.com"));
    }

    @Test
    public void resetPasswordSendsTheMailAndSaysSo() throws Exception {
        OOBELoginActivity login = login();
        login.findViewById(R.id.pwd_forgot).performClick();
        ShadowActivity.IntentForResult reset = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ResetPwdActivity.class.getName(), reset.intent.getComponent().getClassName());
        ResetPwdActivity screen = Robolectric.buildActivity(ResetPwdActivity.class, reset.intent).setup().get();
        // Send starts disabled; typing an address enables it, as the following click relies on.
        assertFalse(screen.findViewById(R.id.send_btn).isEnabled());
        type(screen, R.id.email_text, "tester@example.com");
        screen.findViewById(R.id.send_btn).performClick();
        untilFinished(screen);
        // RESULT_FIRST_USER, not RESULT_OK, is the result the login answers with the reset notice
        // checked below.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertTrue(cloud.resetMails().contains("tester@example.com"));

        shadowOf(login).receiveResult(reset.intent, Activity.RESULT_FIRST_USER, null);
        Screens.showing(login, R.string.oobe_reset_dialog_desc);
    }
}
