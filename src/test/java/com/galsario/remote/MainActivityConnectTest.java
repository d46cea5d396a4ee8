package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.dialog.CredentialDialog;
import com.galsario.remote.dialog.PasswordDialog;
import com.galsario.remote.dialog.PersonalCodeDialog;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.utils.AppConfig;

import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;
import stubs.engine.Engine;
import stubs.engine.RemoteComputer;

/** Connecting from the computer list (enterprise edition) to the engine stand-in's computers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityConnectTest {

    private static CloudServer cloud;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        ListScreen.fresh();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.serverSession.stop();
            controller.pause().stop().destroy();
        }
    }

    private void open() throws Exception {
        controller = ListScreen.open(cloud.url());
        main = controller.get();
    }

    /** Waits until the list starts the desktop for this computer, and returns its intent. */
    private ShadowActivity.IntentForResult desktopFor(final String name) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ListScreen.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the log of started activities also holds the ones other screens started
                ShadowActivity.IntentForResult next;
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
        assertEquals(0, started[0].requestCode);
        RemoteComputer pc = Engine.peer();
        assertEquals(name, pc.name);
        assertEquals(Engine.ST_RUNNING, Engine.sessionState());
        return started[0];
    }

    private static Dialog dialogShown(final Class<?> type) throws Exception {
        try {
        ListScreen.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        } finally {
            System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() + " " + ShadowDialog.getShownDialogs());
        }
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
        ServerBean bean = (ServerBean) desktop.getSerializableExtra(ServerBean.class.getCanonicalName());
        assertEquals(Engine.computer("office").uid, bean.getUid());
        assertEquals(1, Engine.computer("office").sessions());
    }

    @Test
    public void busyAndTooOldComputersShowTheAppsMessages() throws Exception {
        open();
        ListScreen.tap(main, "Busy PC");
        AlertDialog busy = (AlertDialog) dialogShown(AlertDialog.class);
        assertEquals(main.getString(R.string.prompt_streamer_occupied_content), shadowOf(busy).getMessage().toString());
        busy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ListScreen.tap(main, "Old PC");
        ListScreen.until(() -> ShadowDialog.getLatestDialog() != busy && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog old = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.prompt_streamer_need_upgrade_title), shadowOf(old).getTitle().toString());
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

        ListScreen.until(() -> prompt.isShowing() && prompt.findViewById(R.id.warning_msg).getVisibility() == View.VISIBLE);
        type(prompt, R.id.password_text, "macpass");
        prompt.findViewById(R.id.buttonPositive).performClick();
        desktopFor("Design Mac");
        assertEquals("designer", Engine.computer("design").lastOsUser());
    }

    @Test
    public void personalCodeAndDevicePasswordAreAskedFor() throws Exception {
        open();
        ListScreen.tap(main, "Lab Linux");
        PersonalCodeDialog code = (PersonalCodeDialog) dialogShown(PersonalCodeDialog.class);
        type(code, R.id.personalcode_text, "2468");
        code.findViewById(R.id.buttonPositive).performClick();
        desktopFor("Lab Linux");
        main.serverSession.stop();
        shadowOf(main).receiveResult(new Intent(main, DesktopActivity.class), 0, null);
        ListScreen.until(() -> Engine.sessionState() == Engine.ST_IDLE);

        ListScreen.tap(main, "Kiosk PC");
        PasswordDialog password = (PasswordDialog) dialogShown(PasswordDialog.class);
        type(password, R.id.pwd_edittext, "kiosk123");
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

        ListScreen.until(() -> Engine.computer("sleeping").isWoken());
        // the probe that follows the wake
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        desktopFor("Sleeping PC");
    }

    @Test
    public void autoConnectReconnectsToTheComputerOfTheLastSession() throws Exception {
        AppConfig.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SP_KEY_AUTO_CONNECT", true).commit();
        open();
        ListScreen.tap(main, "Office PC");
        desktopFor("Office PC");
        shadowOf(main).receiveResult(new Intent(main, DesktopActivity.class), 0, null);
        controller.pause().stop().destroy();

        Intent fromLogin = ListScreen.signIn(cloud.url());
        fromLogin.putExtra("IS_AUTO_SIGNIN", true);
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, fromLogin).setup();
        main = controller.get();
        desktopFor("Office PC");
        assertEquals(2, Engine.computer("office").sessions());
    }
}
