/*
 * Checks the enterprise login screen, reached through StandInLogin.signIn, against the shared
 * CloudServer and, in one test, a short-lived HttpsServer. setUp confirms that
 * AppConfig.getLoginIntent names STELoginActivity, so a build that picks another screen fails
 * early. The tests follow the screen through the passcode dialog, through a URL refusal made
 * before any request, and into the KeyChain chooser it starts when the server demands a client
 * certificate.
 */
package com.galsario.remote.cloud.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.security.KeyChain;
import android.widget.EditText;

import com.galsario.remote.MainActivity;
import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.dialog.PasscodeDialog;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.AppConfig;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import javax.net.ssl.SSLParameters;

import jp.co.soliton.securedesktop.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;
import stubs.net.TestCertificate;

/**
 * The enterprise login screen (the one AppConfig.getLoginIntent names for this build) against
 * the cloud stand-in: the server URL check, the passcode step and the client certificate request.
 */
@RunWith(RobolectricTestRunner.class)
public class STELoginActivityTest {

    private static CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        StandInLogin.freshApp();
        new AppPreferences(RuntimeEnvironment.getApplication()).setFirstRun(false);
        assertEquals(STELoginActivity.class.getName(),
                AppConfig.getLoginIntent(RuntimeEnvironment.getApplication()).getComponent().getClassName());
    }

    @Test
    public void passcodeAccountAsksForTheCodeThenSignsIn() throws Exception {
        STELoginActivity login = StandInLogin.signIn(cloud.httpsUrl(), "passcode@example.com", "Passc0deUser").get();
        // The passcode dialog appears only after the first verify answer, so the test polls until
        // the latest dialog is a showing PasscodeDialog.
        StandInLogin.until(30000, () -> ShadowDialog.getLatestDialog() instanceof PasscodeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        PasscodeDialog dialog = (PasscodeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd_edittext)).setText("246810");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(), Screens.started(login).getComponent().getClassName());
        List<String> requests = cloud.requests();
        // lastIndexOf finds the most recent verify answered 417. A 200 verify after it in the log
        // shows that the retry carrying the code succeeded.
        int asked = requests.lastIndexOf("POST /api/fulong/v2/verify 417");
        assertTrue(requests.toString(), asked >= 0
                && requests.subList(asked, requests.size()).contains("POST /api/fulong/v2/verify 200"));
    }

    @Test
    public void malformedOrHttpServerUrlIsRefusedBeforeAnyRequest() throws Exception {
        // Both the URL with a space and the plain-http url() must be refused. The count taken
        // before the loop must not change, so neither attempt reached the server.
        int sent = cloud.requests().size();
        for (String url : new String[] {"https://cloud example", cloud.url()}) {
            STELoginActivity login = StandInLogin.signIn(url, "tester@example.com", "Passw0rd").get();
            StandInLogin.idle();
            Screens.press(Screens.showing(login, R.string.oobe_input_galsario_center_err_dec), DialogInterface.BUTTON_NEGATIVE);
        }
        assertEquals(sent, cloud.requests().size());
    }

    /**
     * A server that asks for a client certificate (-97): the screen asks KeyChain for one; the
     * chooser is the system's, so the test answers for it, declining.
     */
    @Test
    public void clientCertificateRequestOpensTheKeyChainChoice() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress to build the URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(TestCertificate.serverContext()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                // setNeedClientAuth fails the TLS handshake unless the client offers a
                // certificate, and that failure is what leads the screen to ask KeyChain.
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        // Any request that does get through is answered with 500 and no body (length -1).
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            STELoginActivity login = StandInLogin.signIn("https://127.0.0.1:" + port, "tester@example.com", "Passw0rd").get();
            Intent chooser = Screens.started(login);
            assertEquals("com.android.keychain.CHOOSER", chooser.getAction());
            // EXTRA_URI carries the host and port the certificate is wanted for; its authority
            // must match this server.
            assertEquals("127.0.0.1:" + port, ((Uri) chooser.getParcelableExtra(KeyChain.EXTRA_URI)).getAuthority());

            IBinder response = chooser.getExtras().getBinder(KeyChain.EXTRA_RESPONSE);
            // The response binder is the screen's callback; calling its alias method by reflection
            // with null acts as a declined choice.
            Method alias = response.getClass().getMethod("alias", String.class);
            alias.setAccessible(true);
            alias.invoke(response, (String) null);
            StandInLogin.idle();
            assertTrue(login.isFinishing());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
