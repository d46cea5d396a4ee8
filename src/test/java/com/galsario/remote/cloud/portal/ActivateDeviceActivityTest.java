/*
 * Exercises the device-activation screen and its link with the login screen. setUp clears the
 * singletons, marks the first run as done and gives the device an ANDROID_ID. Three tests fill in
 * the form through activate and check the dialog text: plain http and a blank email are refused
 * before any request is sent, while a wrong code reaches the server and gets a 401. The last test,
 * on a private server, goes from login to the not-activated dialog, activation, the success
 * dialog, login again and finally MainActivity, and checks that the server marks the device's uuid
 * as activated.
 */
package com.galsario.remote.cloud.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.galsario.remote.MainActivity;
import com.galsario.remote.api.CloudAccess;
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
 * A device the account has not activated: the login screen offers the activation screen, whose
 * code activates the device on the server of its URL field; back at login the account signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInLogin.freshApp();
        // First run is marked done; the last test then expects a successful sign-in to lead
        // straight to MainActivity.
        new AppPreferences(RuntimeEnvironment.getApplication()).setFirstRun(false);
        // a device has an id (the device uuid the cloud activates); Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e7c0a11deadbeef");
    }

    // Fills the activation form of a new screen and taps activate.
    private static ActivateDeviceActivity activate(String url, String email, String code) {
        // setup() takes the screen through create, start and resume, so its views exist before
        // they are filled in.
        ActivateDeviceActivity activate = Robolectric.buildActivity(ActivateDeviceActivity.class).setup().get();
        ((EditText) activate.findViewById(R.id.url_text)).setText(url);
        ((EditText) activate.findViewById(R.id.email_text)).setText(email);
        ((EditText) activate.findViewById(R.id.activation_text)).setText(code);
        // Returns right after the click; callers read the outcome themselves through Screens.
        activate.findViewById(R.id.activation_btn).performClick();
        return activate;
    }

    @Test
    public void plainHttpServerIsRefused() throws Exception {
        CloudServer cloud = CloudServer.shared();
        // The count before the attempt; an equal count afterwards shows the screen refused without
        // sending any request.
        int sent = cloud.requests().size();
        ActivateDeviceActivity activate = activate(cloud.url(), "device@example.com", "ACT-52718");
        // The http URL from cloud.url() is rejected with the center-error text.
        Screens.showing(activate, R.string.oobe_input_galsario_center_err_dec);
        assertEquals(sent, cloud.requests().size());
    }

    @Test
    public void blankEmailIsSaidToBeInvalid() throws Exception {
        CloudServer cloud = CloudServer.shared();
        int sent = cloud.requests().size();
        // An email of only spaces is treated as blank.
        ActivateDeviceActivity activate = activate(cloud.httpsUrl(), "   ", "ACT-52718");
        Screens.showing(activate, R.string.oobe_login_diag_err_text_ste);
        assertEquals(sent, cloud.requests().size());
    }

    @Test
    public void wrongCodeIsSaidToBeInvalid() throws Exception {
        CloudServer cloud = CloudServer.shared();
        ActivateDeviceActivity activate = activate(cloud.httpsUrl(), "device@example.com", "ACT-00000");
        // the JDK's client drops a 401's body on a streamed PUT, so the app's own text shows
        Screens.showing(activate, R.string.activate_diag_invalid_code_text);
        // Unlike the two refusals above, this request did reach the server.
        assertTrue(cloud.requests().contains("PUT /api/fulong/v2/activate 401"));
    }

    @Test
    public void activationCodeLetsTheDeviceSignIn() throws Exception {
        // A private server, because activation changes the server's state; the finally block stops
        // it and requests the shared one again.
        CloudServer own = CloudServer.start();
        try {
            STELoginActivity login = StandInLogin.signIn(own.httpsUrl(), "device@example.com", "Dev1cePass").get();
            // The positive button of the not-activated dialog leads to the activation screen.
            Screens.press(Screens.showing(login, R.string.ste_login_not_activated_text), DialogInterface.BUTTON_POSITIVE);

            Intent next = Screens.started(login);
            assertEquals(ActivateDeviceActivity.class.getName(), next.getComponent().getClassName());
            // The activation screen is built from the intent the login screen started, and its URL
            // and email fields come filled in from it.
            ActivateDeviceActivity activate = Robolectric.buildActivity(ActivateDeviceActivity.class, next).setup().get();
            assertEquals(own.httpsUrl(), ((EditText) activate.findViewById(R.id.url_text)).getText().toString());
            assertEquals("device@example.com", ((EditText) activate.findViewById(R.id.email_text)).getText().toString());
            ((EditText) activate.findViewById(R.id.activation_text)).setText("ACT-52718");
            activate.findViewById(R.id.activation_btn).performClick();
            // The success text is formatted with the account's email; its negative button leads
            // back to login.
            Screens.press(Screens.showing(activate.getString(R.string.activate_diag_success_text, "device@example.com")),
                    DialogInterface.BUTTON_NEGATIVE);
            // The uuid is read from CloudAccess, so this checks that the server activated the id
            // this app sends.
            assertTrue(own.isActivated("device@example.com",
                    CloudAccess.getInstance(RuntimeEnvironment.getApplication()).getDeviceUuid()));

            next = Screens.started(activate);
            assertEquals(STELoginActivity.class.getName(), next.getComponent().getClassName());
            // The login screen rebuilt from the returned intent needs only the password typed
            // before signing in.
            STELoginActivity again = Robolectric.buildActivity(STELoginActivity.class, next).setup().get();
            ((EditText) again.findViewById(R.id.password_text)).setText("Dev1cePass");
            again.findViewById(R.id.sign_in_btn).performClick();
            assertEquals(MainActivity.class.getName(), Screens.started(again).getComponent().getClassName());
        } finally {
            // Runs in finally, so a failed assertion still stops the private server.
            own.stop();
            CloudServer.shared();
        }
    }
}
