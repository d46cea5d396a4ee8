/*
 * Opens each of the app's dialogs from a real screen under Robolectric, with native graphics and a
 * fixed 640x400 dp screen, and checks what each shows and what its buttons change. The cases cover
 * the sign-in session, saved proxy credentials, certificate trust, the waking progress on the
 * computer list and the trackpad hint in a desktop session. SettingsScreens.fresh prepares the app
 * for a given edition, and SettingsScreens.until and idle advance the loopers between steps.
 * Dialogs are found through ShadowDialog.getLatestDialog, so each check sees only the newest
 * dialog.
 */
package com.galsario.remote.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galsario.remote.ListScreen;
import com.galsario.remote.MainActivity;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.portal.OOBELoginActivity;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.connect.ConnectManager;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.preference.SettingsScreens;
import com.galsario.remote.utils.AppConfig.ProductEdition;

import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;
import stubs.engine.Engine;

/** The app's dialogs, each opened by the screen that uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class DialogsTest {

    @After
    public void tearDown() {
        // SettingsScreens.fresh is given an edition in most tests; clearing the product line here
        // keeps that edition from carrying into the next test.
        ProductPolicy.PolicyProvider.setProductLine(null);
    }

    /**
     * Waits until the newest dialog is of the given class and showing, then returns it cast. A
     * matching dialog that is no longer the latest is not found.
     */
    private static <T extends Dialog> T shown(final Class<T> type) throws Exception {
        SettingsScreens.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The login screen with the tester's entries, not yet signed in. */
    private static STELoginActivity loginScreen() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        STELoginActivity login = Robolectric.buildActivity(STELoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.url_text)).setText(CloudServer.shared().httpsUrl());
        ((EditText) login.findViewById(R.id.email_text)).setText(SettingsScreens.EMAIL);
        ((EditText) login.findViewById(R.id.password_text)).setText(SettingsScreens.PASSWORD);
        // Idling lets the typed entries settle on the main looper before a test opens a dialog on
        // the screen.
        SettingsScreens.idle();
        return login;
    }

    @Test
    public void passcodeDialogHandsThePasscodeToTheSignIn() throws Exception {
        STELoginActivity login = loginScreen();
        Bundle ask = new Bundle();
        ask.putString("message", "Enter the passcode");
        // Dialog id 14 with a message bundle opens the PasscodeDialog, whose title is that
        // message.
        login.showDialog(14, ask);
        PasscodeDialog dialog = shown(PasscodeDialog.class);
        assertEquals("Enter the passcode", shadowOf(dialog).getTitle().toString());
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK starts disabled and turns on once a passcode is typed.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.pwd_edittext)).setText("246810");
        assertTrue(ok.isEnabled());
        ok.performClick();
        SettingsScreens.idle();
        assertFalse(dialog.isShowing());
        // The passcode ends up as the CloudAccess session id for this context.
        assertEquals("246810", CloudAccess.getInstance(login).getSessionId());
    }

    @Test
    public void proxyDialogKeepsTheCredentialsAndSignsInAgain() throws Exception {
        STELoginActivity login = loginScreen();
        // Dialog id 17 with an empty bundle opens the ProxyAuthDialog.
        login.showDialog(17, new Bundle());
        ProxyAuthDialog dialog = shown(ProxyAuthDialog.class);
        ((EditText) dialog.findViewById(R.id.name_edittext)).setText("proxyuser");
        ((EditText) dialog.findViewById(R.id.pwd_edittext)).setText("proxypass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsScreens.idle();

        AppPreferences prefs = new AppPreferences(login);
        assertEquals("proxyuser", prefs.getProxyName());
        // The proxy password is kept encrypted, so it is read back through StringCipher.decrypt.
        assertEquals("proxypass", StringCipher.getInstance(login).decrypt(prefs.getProxyPwd()));
        assertFalse(dialog.isShowing());
        // Confirming also starts a new sign-in with the stored credentials; the wait lasts until
        // SettingsScreens reports one.
        SettingsScreens.until(() -> SettingsScreens.signedIn());
    }

    @Test
    public void certificateWarningTellsTheErrorAndIgnoreTrustsTheServer() throws Exception {
        STELoginActivity login = loginScreen();
        Bundle error = new Bundle();
        error.putInt("CERT_ERR_CODE", 10);
        // Dialog id 7 takes the error from CERT_ERR_CODE: 10 gives the expired text and 12 the
        // not-yet-valid text.
        login.showDialog(7, error);
        SslCertificateDialog dialog = shown(SslCertificateDialog.class);
        assertEquals(login.getString(R.string.ssl_certificate_expired), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SettingsScreens.idle();
        assertFalse(dialog.isShowing());
        // The negative button leaves CloudAccess not ready, so the server is not trusted.
        assertFalse(CloudAccess.getInstance(login).isReady());

        error.putInt("CERT_ERR_CODE", 12);
        // The same dialog object is shown again with the new code and its message is updated,
        // which is why the earlier reference still works.
        login.showDialog(7, error);
        assertEquals(login.getString(R.string.ssl_certificate_not_yet_valid), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsScreens.idle();
        assertFalse(dialog.isShowing());
        // The positive button, ignore, makes CloudAccess ready.
        assertTrue(CloudAccess.getInstance(login).isReady());
    }

    @Test
    public void whatIsOpensFromTheLoginTitleAndOkCloses() throws Exception {
        SettingsScreens.fresh(ProductEdition.STP);
        OOBELoginActivity login = Robolectric.buildActivity(OOBELoginActivity.class).setup().get();
        // Tapping the title line on the consumer login opens the WhatIsDialog.
        login.findViewById(R.id.oobe_title_line).performClick();
        WhatIsDialog dialog = shown(WhatIsDialog.class);
        dialog.findViewById(R.id.upgrade_whatis_ok_button).performClick();
        SettingsScreens.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wakingProgressCancelGoesBackToTheList() throws Exception {
        SettingsScreens.fresh(ProductEdition.STE);
        ActivityController<MainActivity> list = SettingsScreens.list();
        MainActivity main = list.get();
        // The list fills asynchronously, so the tap is retried until ListScreen.tap stops throwing
        // AssertionError for a missing row.
        SettingsScreens.until(() -> {
            try {
                ListScreen.tap(main, "Sleeping PC");
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        // Confirming the alert the tap shows leads to the waking progress dialog.
        shown(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ConnectionProgressDialog progress = shown(ConnectionProgressDialog.class);
        assertEquals(main.getString(R.string.waking), ((TextView) progress.findViewById(R.id.message)).getText().toString());
        Button back = (Button) progress.findViewById(R.id.cancel);
        assertEquals(main.getString(R.string.back_to_serverlist), back.getText().toString());

        back.performClick();
        SettingsScreens.idle();
        assertFalse(progress.isShowing());
        // the probe after the wake no longer connects
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse(DesktopActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // The engine's sleeping computer must have no session.
        assertEquals(0, Engine.computer("sleeping").sessions());
        // Stopping ConnectManager and tearing the list activity down keeps its background work out
        // of later tests.
        ConnectManager.getInstance().stop();
        list.pause().stop().destroy();
    }

    @Test
    public void trackpadHintFlipsItsPagesAndCanBeTurnedOff() throws Exception {
        // StandInSession.open gives a running desktop session, and the finally block closes it
        // even when an assertion fails.
        ActivityController<DesktopActivity> session = StandInSession.open("office");
        try {
            DesktopActivity desktop = session.get();
            // The control icon opens the control panel, and its trackpad entry then brings up the
            // hint.
            desktop.findViewById(R.id.controlicon_control).performClick();
            SettingsScreens.idle();
            desktop.findViewById(R.id.controlpanel_trackpad).performClick();
            SettingsScreens.idle();
            TrackpadHintDialog hint = shown(TrackpadHintDialog.class);
            TextView title = (TextView) hint.findViewById(R.id.title);
            assertEquals(desktop.getString(R.string.trackpad_mode), title.getText().toString());
            // page_next moves to the second page, whose title is the tap-to-toggle text.
            hint.findViewById(R.id.page_next).performClick();
            assertEquals(desktop.getString(R.string.tap_to_toggle), title.getText().toString());

            ((CheckBox) hint.findViewById(R.id.hint_checkbox)).setChecked(false);
            // With the checkbox cleared, closing saves hint-check as false. isAutoPopupNeeded then
            // reports that the hint no longer pops up by itself.
            hint.findViewById(R.id.hint_button).performClick();
            SettingsScreens.idle();
            assertFalse(hint.isShowing());
            assertFalse(new AppPreferences(desktop).getHintCheck());
            assertFalse(TrackpadHintDialog.isAutoPopupNeeded(desktop));
        } finally {
            StandInSession.close(session);
        }
    }
}
