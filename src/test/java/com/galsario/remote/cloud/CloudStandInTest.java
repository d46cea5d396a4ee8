/*
 * Signs in through the real login screen against the shared CloudServer and follows the result
 * through LoginManager, CloudAccess and ServerListProbe. Each test starts from the singletons that
 * freshApp clears, fills in and presses the screen with StandInLogin.signIn, then pumps the main
 * looper with StandInLogin.until because the server answers on other threads. The checks cover a
 * successful sign-in with its requests and next screen, a wrong password with the error dialog and
 * no navigation, and the cloud computers appearing in the probe's list.
 */
package com.galsario.remote.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.galsario.remote.MainActivity;
import com.galsario.remote.FirstOOBEActivity;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.serverlist.ServerListItem;
import com.galsario.remote.serverlist.ServerListProbe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;

/**
 * Sign-in and the computer list against the cloud stand-in (stubs/data/cloud.properties), through
 * the app's login screen, LoginManager, CloudAccess/CloudClient and ServerListProbe.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStandInTest {

    /**
     * Set in setUp to the shared server; tests look for entries in its request log with contains
     * rather than by position.
     */
    private static CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        StandInLogin.freshApp();
    }

    /**
     * Builds a condition for until that reads LoginManager's current state on every call, so it
     * sees changes made between polls.
     */
    private static Callable<Boolean> loginState(final LoginState.LoginStatus status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginManager.getInstance(RuntimeEnvironment.getApplication()).getState().isStatus(status);
            }
        };
    }

    @Test
    public void signInWithAccountOfDataFileSucceeds() throws Exception {
        // get() returns the activity the controller set up; the sign-in click has already happened
        // inside signIn.
        STELoginActivity activity = StandInLogin.signIn(cloud.httpsUrl(), "tester@example.com", "Passw0rd").get();
        StandInLogin.until(30000, loginState(LoginState.LoginStatus.ST_LOGIN));
        // One more idle runs whatever was posted after the state changed, before the checks below
        // read the results.
        StandInLogin.idle();

        CloudAccess access = CloudAccess.getInstance(activity);
        // After sign-in, getPinnedHost must return this fixed identifier, not the URL that was
        // typed.
        assertEquals("5e7c0a11-57a0-4d00-9e00-000000000001", access.getPinnedHost());
        List<String> requests = cloud.requests();
        assertTrue(requests.toString(), requests.contains("POST /api/fulong/v2/verify 200"));
        assertTrue(requests.toString(), requests.contains("GET /api/fulong/v2/features 200"));
        assertTrue(requests.toString(), requests.contains("GET /api/fulong/v2/getpolicy 200"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        String started = next.getComponent().getClassName();
        // Either screen is accepted, since this test sets no first-run preference.
        assertTrue(started, started.equals(MainActivity.class.getName())
                || started.equals(FirstOOBEActivity.class.getName()));
    }

    @Test
    public void wrongPasswordShowsTheAppsError() throws Exception {
        STELoginActivity activity = StandInLogin.signIn(cloud.httpsUrl(), "tester@example.com", "not-the-password").get();
        StandInLogin.until(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the 401 on verify and the logout state, so the checks run only
                // once LoginManager has reacted to the refusal.
                return cloud.requests().contains("POST /api/fulong/v2/verify 401")
                        && LoginManager.getInstance(RuntimeEnvironment.getApplication()).getState()
                        .isStatus(LoginState.LoginStatus.ST_LOGOUT);
            }
        });
        StandInLogin.idle();
        // The sign-in error message (DLG_MESSAGE), which the screen builds (ManagedDialogShadow)
        Dialog shown = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the last dialog created; it must be an AlertDialog that is still
        // showing.
        assertTrue(shown instanceof AlertDialog && shown.isShowing());
        assertEquals(activity.getString(R.string.oobe_login_diag_err_title),
                String.valueOf(shadowOf((AlertDialog) shown).getTitle()));
        // A failed sign-in starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cloudComputersReachTheList() throws Exception {
        // The controller is not kept; only the login state and the probe's list matter here.
        StandInLogin.signIn(cloud.httpsUrl(), "tester@example.com", "Passw0rd");
        StandInLogin.until(30000, loginState(LoginState.LoginStatus.ST_LOGIN));

        final ServerListProbe probe = ServerListProbe.getInstance(RuntimeEnvironment.getApplication());
        probe.startProbes(false);
        // Polls until two of the computers appear; the other two names are then expected in the
        // same snapshot without further waiting.
        StandInLogin.until(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(probe).contains("Office PC") && names(probe).contains("Sleeping PC");
            }
        });
        List<String> names = names(probe);
        assertTrue(names.toString(), names.contains("Design Mac"));
        assertTrue(names.toString(), names.contains("Team Pool"));
        assertTrue(cloud.requests().contains("GET /api/fulong/v2/servers.xml 200"));
    }

    private static List<String> names(ServerListProbe probe) {
        List<String> names = new ArrayList<String>();
        // Copies the probe list while holding its lock, which keeps out changes from any code that
        // locks the same list; each name comes from the item's best server.
        synchronized (probe.getProbes()) {
            for (ServerListItem item : new ArrayList<ServerListItem>(probe.getProbes())) {
                names.add(item.getBestServer().getName());
            }
        }
        return names;
    }
}
