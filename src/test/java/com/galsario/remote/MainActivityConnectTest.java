/*
 * Exercises connecting from MainActivity's computer list to the test engine's computers, with
 * SoundingEngineShadow counting audio pulls. Most tests open the list through ListScreen after
 * signing in to the shared cloud server, tap a row, and answer whatever the connect asks for: a
 * credential, personal code or device password dialog, a busy or outdated warning, or a wake-up
 * prompt. desktopFor waits for the DesktopActivity request and checks the engine's peer and
 * running state. Results are fed back with receiveResult to end sessions.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.dialog.CredentialDialog;
import com.galsario.remote.dialog.PasswordDialog;
import com.galsario.remote.dialog.PersonalCodeDialog;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.AutoConnectPrefs;
import com.galsario.remote.serverlist.DatabaseHelper;
import com.galsario.remote.utils.AppConfig;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.engine.Engine;
import stubs.engine.RemoteComputer;

/** Connecting from the computer list (enterprise edition) to the engine stand-in's computers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundingEngineShadow.class)
public class MainActivityConnectTest {

    /**
     * Holds the cloud server shared by all tests; the group test reads its request log.
     */
    private static CloudServer cloud;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        ListScreen.fresh();
    }

    @After
    public void tearDown() {
        // Skipped when no list was opened. Otherwise the server session is stopped first, so its
        // connect and audio work ends before the activity is destroyed.
        if (main != null) {
            main.serverSession.stop();
            controller.pause().stop().destroy();
        }
    }

    private void open() throws Exception {
        controller = ListScreen.open(cloud.httpsUrl());
        main = controller.get();
    }

    /** Waits until the list starts the desktop for this computer, and returns its intent. */
    private ShadowActivity.IntentForResult desktopFor(final String name) throws Exception {
        // One-element array so the anonymous Callable can hand the matching entry back to the
        // caller.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ListScreen.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the log of started activities also holds the ones other screens started
                ShadowActivity.IntentForResult next;
                // Each call removes the entry it returns, so entries that are not desktop requests
                // are discarded during the search.
                while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
                    if (DesktopActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                        started[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        Intent intent = started[0].intent;
        assertEquals(name, intent.getStringExtra("server_name"));
        // The desktop is requested with request code 0; the result codes fed back later (0, 1, 4,
        // 5) answer that request.
        assertEquals(0, started[0].requestCode);
        // Engine.peer is the computer the engine is connected to, so the name is checked on the
        // engine side as well as in the intent.
        RemoteComputer pc = Engine.peer();
        assertEquals(name, pc.name);
        assertEquals(Engine.ST_RUNNING, Engine.sessionState());
        return started[0];
    }

    /** Waits until the ended session's connect has wound down (its error cleared). */
    private void stopped() throws Exception {
        ListScreen.until(() -> main.serverSession.getLastError() == null);
    }

    /**
     * Polls until the most recent dialog is of the given type and showing, then returns that
     * dialog.
     */
    private static Dialog dialogShown(final Class<?> type) throws Exception {
        ListScreen.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void tappingAnOnlineComputerOpensItsDesktop() throws Exception {
        open();
        ListScreen.tap(main, "Office PC");
        Intent desktop = desktopFor("Office PC").intent;
        // The ServerBean travels under its canonical class name as the extra key.
        ServerBean bean = (ServerBean) desktop.getSerializableExtra(ServerBean.class.getCanonicalName());
        assertEquals(Engine.computer("office").uid, bean.getUid());
        assertEquals(1, Engine.computer("office").sessions());

        // the session's audio thread pulls the engine's sound until the session ends
        long before = SoundingEngineShadow.pulled.get();
        ListScreen.until(() -> SoundingEngineShadow.pulled.get() > before);
        // Result code 0 ends the session as a normal return from the desktop.
        shadowOf(main).receiveResult(desktop, 0, null);
        long after = SoundingEngineShadow.pulled.get();
        // After the pause the counter must not have moved, showing that the audio thread stopped
        // with the session.
        Thread.sleep(100);
        assertEquals(after, SoundingEngineShadow.pulled.get());
    }

    @Test
    public void tappingAGroupConnectsToOneOfItsComputers() throws Exception {
        open();
        ListScreen.tap(main, "Team Pool");
        // Which computer of the group gets chosen is not fixed, so the test waits for any running
        // session and then reads the peer's name.
        ListScreen.until(() -> Engine.sessionState() == Engine.ST_RUNNING);
        desktopFor(Engine.peer().name);
        assertTrue(Engine.peer().name, Arrays.asList("Office PC", "Lab Linux", "Kiosk PC").contains(Engine.peer().name));
        // The group connect must go through the cloud's group API.
        assertTrue(cloud.requests().toString(), cloud.requests().toString().contains("/api/fulong/v2/group/"));
    }

    @Test
    public void busyAndTooOldComputersShowTheAppsMessages() throws Exception {
        open();
        ListScreen.tap(main, "Busy PC");
        AlertDialog busy = (AlertDialog) dialogShown(AlertDialog.class);
        assertEquals(main.getString(R.string.prompt_streamer_occupied_content), shadowOf(busy).getMessage().toString());
        // Dismissing the busy dialog keeps the next wait from returning it.
        busy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ListScreen.tap(main, "Old PC");
        // The busy dialog is excluded by identity, since both prompts are AlertDialogs.
        ListScreen.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != busy && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog old = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.prompt_streamer_need_upgrade_title), shadowOf(old).getTitle().toString());
        // Neither the busy nor the outdated computer got a session.
        assertEquals(0, Engine.computer("busy").sessions() + Engine.computer("old").sessions());
    }

    @Test
    public void wrongOsPasswordAsksAgainAndTheRightOneConnects() throws Exception {
        open();
        ListScreen.tap(main, "Design Mac");
        CredentialDialog prompt = (CredentialDialog) dialogShown(CredentialDialog.class);
        type(prompt, R.id.user_text, "designer");
        type(prompt, R.id.password_text, "wrong");
        prompt.findViewById(R.id.buttonPositive).performClick();

        // A wrong password leaves the same prompt showing, now with its warning visible.
        ListScreen.until(() -> prompt.isShowing() && prompt.findViewById(R.id.warning_msg).getVisibility() == View.VISIBLE);
        type(prompt, R.id.password_text, "macpass");
        prompt.findViewById(R.id.buttonPositive).performClick();
        desktopFor("Design Mac");
        // The engine received the user name typed into the prompt.
        assertEquals("designer", Engine.computer("design").lastOsUser());
    }

    @Test
    public void cancellingTheCredentialPromptStopsTheConnect() throws Exception {
        open();
        ListScreen.tap(main, "Design Mac");
        CredentialDialog prompt = (CredentialDialog) dialogShown(CredentialDialog.class);
        prompt.findViewById(R.id.buttonNegative).performClick();
        // the connect has stopped (its error cleared) and no dialog is left open
        ListScreen.until(() -> !prompt.isShowing());
        stopped();
        // getShownDialogs also lists dismissed dialogs, so each one is checked for still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
        assertEquals(0, Engine.computer("design").sessions());

        // the next tap connects afresh
        ListScreen.tap(main, "Office PC");
        desktopFor("Office PC");
    }

    @Test
    public void personalCodeAndDevicePasswordAreAskedFor() throws Exception {
        open();
        ListScreen.tap(main, "Lab Linux");
        PersonalCodeDialog code = (PersonalCodeDialog) dialogShown(PersonalCodeDialog.class);
        type(code, R.id.personalcode_text, "2468");
        code.findViewById(R.id.buttonPositive).performClick();
        Intent lab = desktopFor("Lab Linux").intent;
        // Ends the first session and waits for it to wind down before the second tap, so the two
        // connects do not overlap.
        shadowOf(main).receiveResult(lab, 0, null);
        stopped();

        ListScreen.tap(main, "Kiosk PC");
        PasswordDialog password = (PasswordDialog) dialogShown(PasswordDialog.class);
        type(password, R.id.pwd_edittext, "kiosk123");
        // The device password prompt is answered through its dialog button, not a view id as the
        // other prompts are.
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        desktopFor("Kiosk PC");
    }

    @Test
    public void offlineComputerIsWokenThenConnected() throws Exception {
        open();
        ListScreen.tap(main, "Sleeping PC");
        AlertDialog ask = (AlertDialog) dialogShown(AlertDialog.class);
        assertEquals(main.getString(R.string.wakeup_and_connect), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the list probes again soon after the wake (well before the wake's two-minute time-out)
        ListScreen.until(() -> {
            // Each poll advances the main looper by 500 ms, giving the list's delayed re-probe
            // after the wake a chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return Engine.sessionState() == Engine.ST_RUNNING;
        });
        assertTrue(Engine.computer("sleeping").isWoken());
        desktopFor("Sleeping PC");

        // the list waits in the background while the session runs; the wake's time-out leaves it be
        controller.pause().stop();
        // 130 seconds is past the wake's two-minute time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
        assertEquals(Engine.ST_RUNNING, Engine.sessionState());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A wake-failure dialog must not be the one left showing.
        assertFalse(latest.isShowing()
                && main.getString(R.string.wakeup_and_connect_failed).equals(shadowOf(latest).getMessage().toString()));
    }

    @Test
    public void autoConnectReconnectsToTheComputerOfTheLastSession() throws Exception {
        // Turns on auto-connect through its raw preference key before the first sign-in.
        AppConfig.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SP_KEY_AUTO_CONNECT", true).commit();
        open();
        ListScreen.tap(main, "Office PC");
        desktopFor("Office PC");
        // Ends the desktop session normally; its computer is the one auto-connect must return to.
        shadowOf(main).receiveResult(new Intent(main, DesktopActivity.class), 0, null);
        controller.pause().stop().destroy();

        // A second sign-in yields the intent the login screen hands to the list, and
        // IS_AUTO_SIGNIN marks it as an automatic sign-in.
        Intent fromLogin = ListScreen.signIn(cloud.httpsUrl());
        fromLogin.putExtra("IS_AUTO_SIGNIN", true);
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, fromLogin).setup();
        main = controller.get();
        desktopFor("Office PC");
        // Two sessions on the office computer: one from the tap and one from the automatic
        // reconnect.
        assertEquals(2, Engine.computer("office").sessions());
    }

    @Test
    public void autoConnectToAComputerNoLongerListedSaysSo() throws Exception {
        AppConfig.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SP_KEY_AUTO_CONNECT", true).commit();
        // Saves, for this user, an auto-connect UUID that no listed computer has, so the reconnect
        // cannot find its target.
        new AutoConnectPrefs(RuntimeEnvironment.getApplication(), "tester@example.com")
                .setAutoConnectUuid("0123456789abcdef0123456789abcdef");
        Intent fromLogin = ListScreen.signIn(cloud.httpsUrl()).putExtra("IS_AUTO_SIGNIN", true);
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, fromLogin).setup();
        main = controller.get();
        ListScreen.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.auto_connect_failed_message), shadowOf(failed).getMessage().toString());
    }

    @Test
    public void savedOsCredentialsAreClearedFromTheRow() throws Exception {
        open();
        ListScreen.tap(main, "Design Mac");
        CredentialDialog prompt = (CredentialDialog) dialogShown(CredentialDialog.class);
        type(prompt, R.id.user_text, "designer");
        type(prompt, R.id.password_text, "macpass");
        ((CompoundButton) prompt.findViewById(R.id.save_switch)).setChecked(true);
        prompt.findViewById(R.id.buttonPositive).performClick();
        desktopFor("Design Mac");
        shadowOf(main).receiveResult(new Intent(main, DesktopActivity.class), 0, null);
        String uid = Engine.computer("design").uid;
        assertEquals("designer", stored(uid));

        // The row's button reveals its actions, including the one that clears saved OS
        // credentials.
        ListScreen.row(main, "Design Mac").findViewById(R.id.item_btn).performClick();
        View clear = ListScreen.row(main, "Design Mac").findViewById(R.id.server_list_item_clear_osc);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // Confirms the clearing in the dialog that the clear action opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInLogin.idle();
        assertNull(stored(uid));
        // With no account stored, the row hides its clear action again.
        assertEquals(View.GONE, ListScreen.row(main, "Design Mac").findViewById(R.id.server_list_item_clear_osc).getVisibility());
    }

    /**
     * Opens the per-user database of the signed-in tester and closes it in finally, even when the
     * read throws.
     */
    private String stored(String uid) {
        DatabaseHelper db = new DatabaseHelper();
        db.open(main, "tester@example.com");
        try {
            return db.getOsAcct(uid);
        } finally {
            db.close();
        }
    }

    @Test
    public void sessionEndsAreHandledByTheirResult() throws Exception {
        open();
        ListScreen.tap(main, "Office PC");
        Intent desktop = desktopFor("Office PC").intent;

        // connection lost, with the touch mode the desktop ended in: dialog 12 offers to reconnect
        Intent ended = new Intent().putExtra("TouchMode", SessionEventHandler.TouchMode.TRACKPAD_MODE);
        // Result code 1 is a lost connection; the touch mode in the result is saved for the
        // computer, and the reconnect dialog appears.
        shadowOf(main).receiveResult(desktop, 1, ended);
        DatabaseHelper db = new DatabaseHelper();
        db.open(main, "tester@example.com");
        assertEquals(SessionEventHandler.TouchMode.TRACKPAD_MODE.ordinal(), db.getTouchMode(Engine.computer("office").uid));
        db.close();
        AlertDialog lost = (AlertDialog) dialogShown(AlertDialog.class);
        assertEquals(main.getString(R.string.connection_lost), shadowOf(lost).getMessage().toString());
        // Waits for the lost session's connect to wind down, so the reconnect starts afresh.
        stopped();
        lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        desktopFor("Office PC");
        // The reconnect opened a second session on the same computer.
        assertEquals(2, Engine.computer("office").sessions());

        // idle timeout: a toast
        shadowOf(main).receiveResult(desktop, 5, null);
        assertEquals(main.getString(R.string.idle_timeout_notification), ShadowToast.getTextOfLatestToast());
        // Result code 5 also leaves the engine with no running session.
        assertEquals(Engine.ST_IDLE, Engine.sessionState());

        // signed out on the desktop: back to the login screen
        shadowOf(main).receiveResult(desktop, 4, null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void engineOptionsFollowTheSettingsOnReturn() throws Exception {
        open();
        // The proxy name is stored before the settings screen returns, so it goes into the engine
        // options built on return.
        new AppPreferences(main).setProxyName("alice");
        ListScreen.pick(main, R.id.menu_settings);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // The system proxy properties are set only around receiveResult and cleared in finally, so
        // later tests do not see them.
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "3128");
        try {
            shadowOf(main).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // Option 16 must start with the proxy as HOST, PORT and NAME fields, taken from the system
        // properties and the stored proxy name.
        assertTrue(Engine.optionValue(16), Engine.optionValue(16).startsWith("HOST=proxy.example:PORT=3128:NAME=alice:"));
        // The engine policy is set to the STE edition's ordinal, and option 3 is expected to hold
        // 30.
        assertEquals(AppConfig.ProductEdition.STE.ordinal(), Engine.policy());
        assertEquals(Integer.valueOf(30), Engine.option(3));
    }
}
