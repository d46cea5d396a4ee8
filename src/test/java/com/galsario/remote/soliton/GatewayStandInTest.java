package com.galsario.remote.soliton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.dialog.ProxyAuthDialog;
import com.galsario.remote.serverlist.ServerListItem;
import com.galsario.remote.serverlist.ServerListProbe;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;
import stubs.gateway.GatewayServer;
import stubs.gateway.LocalProxy;

/**
 * The secure gateway stand-in (stubs/data/gateway.properties) through the app's own tunnel
 * (SSGSocketBuilder, SSGSocketWrapper) and, for the cloud, through the local proxy on 1235 that the
 * engine stand-in starts with the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayStandInTest {

    private static final String USER = "field-user";
    private static final String PASSWORD = "Gw-Pass-2468";

    /**
     * Both fields are static and point at shared servers, so state recorded by one test is still
     * visible to later tests.
     */
    private static CloudServer cloud;
    private static GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        gateway = GatewayServer.shared();
        StandInLogin.freshApp();
        // Ensures the CloudAccess singleton exists for the app that freshApp just set up.
        CloudAccess.getInstance(RuntimeEnvironment.getApplication());
        // The engine stand-in opened the local proxy as the app started, unless another process
        // held 127.0.0.1:1235 then: wait for it to be free.
        long end = System.currentTimeMillis() + 60000;
        // Retries every 500 ms for up to 60 s while ensureStarted returns null, which happens
        // while the port is held elsewhere.
        while (LocalProxy.ensureStarted() == null && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertNotNull("127.0.0.1:1235 is held by another process", LocalProxy.ensureStarted());
    }

    /** As FirstActivity keeps the SSG_* launch extras. */
    private static void launchedBehindGateway(String password) {
        SsgProxyInfo.setInstance(new SsgProxyInfo.ProxyInfoBuilder().setEnabled(true)
                .setHost(gateway.host()).setPort(gateway.port()).setId(USER).setSsgPassword(password)
                .build());
    }

    private static int port(String url) throws Exception {
        // URL.getPort returns -1 when the URL names no port, which would give a target ending in
        // ":-1".
        return new URL(url).getPort();
    }

    @Test
    public void tunnelCarriesDataToTheTargetItNames() throws Exception {
        launchedBehindGateway(PASSWORD);
        SSGSocketWrapper tunnel = SSGSocketBuilder.build();
        String target = "127.0.0.1:" + port(cloud.url());
        // The tunnel is told the host:port to reach, and the gateway relays the bytes there.
        assertEquals(SsgSocket.ErrorCode.SSGSOCKET_ERR_NOERROR, tunnel.connect(target));
        // "Connection: close" makes the server close the stream after its answer, which lets the
        // read loop below end.
        byte[] request = ("GET /be-status/en-US/galsario2/be-status.xml HTTP/1.1\r\nHost: " + target
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        assertTrue(tunnel.write(request, request.length));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Keeps reading until read returns 0 or less, collecting the whole reply.
        while ((n = tunnel.read(buf)) > 0) {
            answer.write(buf, 0, n);
        }
        tunnel.disconnect();
        String text = answer.toString("UTF-8");
        assertTrue(text, text.startsWith("HTTP/1.1 200"));
        assertTrue(text, text.contains("<systemcrisis>"));
        // The session entry shows the gateway saw the configured user, and the relay entry shows
        // it forwarded to the exact target named in connect.
        assertTrue(gateway.events().toString(), gateway.events().contains("session " + USER));
        assertTrue(gateway.events().toString(), gateway.events().contains("relay " + target));
    }

    @Test
    public void wrongGatewayPasswordIsRefused() throws Exception {
        launchedBehindGateway("wrong-password");
        SSGSocketWrapper tunnel = SSGSocketBuilder.build();
        // Connection fails at the authentication step, before any relay, and the gateway records
        // the refusal under the user name.
        assertEquals(SsgSocket.ErrorCode.SSGSOCKET_ERR_AUTHFAILED, tunnel.connect("127.0.0.1:" + port(cloud.url())));
        assertTrue(gateway.events().toString(), gateway.events().contains("refused " + USER));
    }

    @Test
    public void cloudSignInAndComputerListRunThroughTheGateway() throws Exception {
        launchedBehindGateway(PASSWORD);
        StandInLogin.signIn(cloud.httpsUrl(), "tester@example.com", "Passw0rd");
        // Waits up to 60 s for the login state to reach ST_LOGIN.
        StandInLogin.until(60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginManager.getInstance(RuntimeEnvironment.getApplication()).getState()
                        .isStatus(LoginState.LoginStatus.ST_LOGIN);
            }
        });
        // A relay entry for the cloud's https port shows the sign-in itself travelled through the
        // gateway.
        assertTrue(gateway.events().toString(), gateway.events().contains("relay 127.0.0.1:" + port(cloud.httpsUrl())));

        final ServerListProbe probe = ServerListProbe.getInstance(RuntimeEnvironment.getApplication());
        probe.startProbes(false);
        StandInLogin.until(60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> names = new ArrayList<String>();
                // Iterates over a copy of the probe list, so the loop does not walk the live list
                // while probes may still change it.
                for (ServerListItem item : new ArrayList<ServerListItem>(probe.getProbes())) {
                    names.add(item.getBestServer().getName());
                }
                return names.contains("Office PC");
            }
        });
    }

    @Test
    public void wrongGatewayPasswordShowsTheAppsError() throws Exception {
        launchedBehindGateway("wrong-password");
        StandInLogin.signIn(cloud.httpsUrl(), "tester@example.com", "Passw0rd");
        StandInLogin.until(60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // an earlier test's refusal is in the events too: this sign-in ends at the dialog
                return gateway.events().contains("refused " + USER)
                        && LoginManager.getInstance(RuntimeEnvironment.getApplication()).getState()
                        .isStatus(LoginState.LoginStatus.ST_LOGOUT)
                        && ShadowDialog.getLatestDialog() instanceof ProxyAuthDialog;
            }
        });
        // Lets pending work finish before the dialog is checked as showing.
        StandInLogin.idle();
        // The proxy sign-in dialog (DLG_PROXY_AUTH), which the screen builds (ManagedDialogShadow)
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ProxyAuthDialog && shown.isShowing());
    }

    @Test
    public void authRequestCarriesNonAsciiCredentialsWhole() {
        SsgRequestHeader request = new SsgRequestHeader();
        request.setHostName("f\u00e9ld-user");
        request.setUserName("P\u00e4ss-2468");
        byte[] sent = request.toBytes();
        // ByteBuffer reads big-endian by default, so the length fields are read in that order.
        ByteBuffer b = ByteBuffer.wrap(sent);
        // lengths count the bytes the platform's encoding gives, and both names arrive whole
        assertEquals(sent.length, b.getInt(4));
        // The short at 12 is the length of the first name and the short at 14 the length of the
        // second. The names follow back to back from offset 16. Under UTF-8, the é takes two
        // bytes, so "féld-user" has a length of 10 rather than its 9 characters.
        int user = b.getShort(12);
        assertArrayEquals("f\u00e9ld-user".getBytes(), Arrays.copyOfRange(sent, 16, 16 + user));
        assertArrayEquals("P\u00e4ss-2468".getBytes(), Arrays.copyOfRange(sent, 16 + user, 16 + user + b.getShort(14)));
    }
}
