/*
 * Drives the launcher FirstActivity under Robolectric. A launch shows the genuine-copy warning,
 * and its two buttons either open the store page or simply finish. Later tests call
 * startMainAndFinish directly to reach what follows the splash: the gateway settings it stores in
 * the SsgProxyInfo singleton, the login screen it starts, and how it treats a session that is
 * already signed in. AppReset.fresh runs before each test because these singletons and preference
 * stores outlive a single test.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.connect.LoginState;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.soliton.SsgProxyInfo;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jp.co.soliton.securedesktop.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.cloud.CloudServer;

/**
 * The launcher. The engine stand-in is no genuine install, so every launch stops at the warning
 * of the 'copy is not genuine' check; what follows the splash is run from behind that check.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Before
    public void setUp() throws Exception {
        // Without this reset, a sign-in or gateway setting left by an earlier test would carry
        // into this one.
        AppReset.fresh();
    }

    private static FirstActivity launch(Intent intent) {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        // Runs main-looper work posted within the next three seconds, so anything the launch
        // schedules with a short delay has run before dialogs and started activities are
        // inspected.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    private static Intent gatewayLaunch() {
        // SDC_HOST carries no port and no gateway port is given; the assertions below expect the
        // stored address to gain :443 and the gateway port to be 45443.
        return new Intent(Intent.ACTION_MAIN)
                .putExtra("SSG_HOST", "gw.example.test").putExtra("SSG_ID", "alice").putExtra("SSG_PWD", "pw")
                .putExtra("SDC_HOST", "sdc.example.test");
    }

    @Test
    public void launchStopsAtNotGenuineWarning() {
        FirstActivity activity = launch(new Intent(Intent.ACTION_MAIN));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // The message text doubles as the assertion message, so a failing run shows what the
        // dialog actually said.
        assertTrue(message, message.contains("Google Play"));
        // no splash timer runs, nothing is started behind the dialog
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void warningOkOpensStorePageAndCancelExits() {
        FirstActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // performClick runs the button's listener at once, and idling the looper then lets
        // anything that listener posted run as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI names the app's own package, so the store opens this app's listing.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
        assertTrue(activity.isFinishing());

        // A second launch builds a new activity and a new dialog, so the cancel path starts from
        // the same state as the first.
        activity = launch(new Intent(Intent.ACTION_MAIN));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /**
     * The end of the splash animation, run behind the check: the gateway extras (here of a second
     * launch into the running launcher) are kept, and the login screen is shown.
     */
    @Test
    public void splashEndStartsLoginScreenWithGatewaySettings() {
        ActivityController<FirstActivity> controller =
                Robolectric.buildActivity(FirstActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // newIntent delivers the gateway extras to the activity that is already running, as a
        // second launch into the launcher would. startMainAndFinish must pick these up rather than
        // the plain MAIN intent the activity was built with.
        controller.newIntent(gatewayLaunch());
        FirstActivity activity = controller.get();
        activity.startMainAndFinish();

        SsgProxyInfo proxy = SsgProxyInfo.getInstance();
        assertTrue(proxy.isEnabled());
        assertEquals("gw.example.test", proxy.getHost());
        // 45443 appears in no extra; it is the port the app fills in when the gateway launch names
        // none.
        assertEquals(45443, proxy.getPort());
        assertEquals("alice", proxy.getId());
        assertEquals("sdc.example.test:443", proxy.getScAddr());
        // The gateway user id is also stored as the SDC user.
        assertEquals("alice", proxy.getScUser());

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), login.getComponent().getClassName());
        int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Both task flags must be set, so the login screen replaces the launcher's task instead of
        // stacking on it.
        assertEquals(taskFlags, login.getFlags() & taskFlags);
        assertTrue(activity.isFinishing());

        // Building the login screen from the captured intent shows that it comes up offering its
        // sign-in button.
        STELoginActivity screen = Robolectric.buildActivity(STELoginActivity.class, login).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sign_in_btn).getVisibility());
    }

    /** Launched again while signed in with the same gateway settings: the session is kept. */
    @Test
    public void relaunchWhileSignedInKeepsSession() throws Exception {
        final LoginManager login = LoginManager.getInstance(RuntimeEnvironment.getApplication());
        // Signs in against the shared test cloud server, then waits up to 30 seconds for
        // LoginManager to report ST_LOGIN.
        StandInLogin.signIn(CloudServer.shared().httpsUrl(), "tester@example.com", "Passw0rd");
        StandInLogin.until(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getState().isStatus(LoginState.LoginStatus.ST_LOGIN);
            }
        });

        // Each call removes the entry it returns, so this loop drains the application-wide log of
        // started activities. Otherwise, whatever the sign-in started would be mistaken for
        // something the relaunch started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the login screen started
        }
        FirstActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.startMainAndFinish();
        // Nothing is started, yet the launcher still finishes: with a live session, the relaunch
        // neither shows the login screen nor signs out, as the last check confirms.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        assertTrue(login.getState().isStatus(LoginState.LoginStatus.ST_LOGIN));
    }

    /** Old settings move into the encrypted store as text; the app's typed reads still read them. */
    @Test
    public void migratedPreferencesKeepTheirValues() throws Exception {
        FirstActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Writes old-style typed values into the default shared preferences. commit is
        // synchronous, so they are stored before the migration reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("TIMES", 7).putBoolean("FIRSTRUN", false).putString("SP_KEY_CLOUD_EMAIL_STE", "a@b.test").commit();

        // migratePreferences is private, so it is reached through reflection.
        Method migrate = FirstActivity.class.getDeclaredMethod("migratePreferences");
        migrate.setAccessible(true);
        migrate.invoke(activity);

        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals(7, prefs.getTimes());
        assertFalse(prefs.getFirstRun());
        assertEquals("a@b.test", prefs.getCloudEmail());
        // After migration the default preferences are empty, so the values survive only in the
        // store behind AppPreferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
    }
}
