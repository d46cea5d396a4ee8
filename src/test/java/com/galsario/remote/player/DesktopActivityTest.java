/*
 * Runs DesktopActivity through whole sessions with the "office" computer. Each test opens a
 * session with StandInSession, acts on the activity or pushes events from the Engine side, then
 * checks the picture, result codes, dialogs, clipboard, idle timeout, recreation or rotation. Work
 * that the engine answers on other threads is awaited with StandInSession.until, which runs the
 * main looper repeatedly. Timed behaviour is driven by moving the main looper's clock forward.
 * Each test stores its ActivityController in the shared field so tearDown can close the session
 * and reset the Engine.
 */
package com.galsario.remote.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.galsario.remote.cloud.xml.FulongPolicy;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.policy.ProductPolicy;
import com.galsario.remote.policy.StePolicy;
import com.galsario.remote.session.hints.TouchModeHintsDialog;
import com.galsario.remote.utils.AppConfig;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.simpleframework.xml.core.Persister;

import stubs.engine.Engine;
import stubs.host.ShadowScreenSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class DesktopActivityTest {
    /**
     * Set by each test when it opens a session, for tearDown to close.
     */
    private ActivityController<DesktopActivity> controller;

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    /**
     * Compares only the red, green and blue channels, each within 8 levels, and ignores alpha. The
     * corner check therefore allows small colour shifts, while the middle check uses exact
     * equality with white.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 9
                && Math.abs(Color.green(expected) - Color.green(actual)) < 9
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9;
    }

    @Test
    public void showsTheRemotePicture() throws Exception {
        controller = StandInSession.open("office");
        DesktopActivity a = controller.get();
        // The render view must be a DesktopSurfaceView placed directly in layoutRoot. screen()
        // reads the picture from this view's shadow.
        assertTrue(a.renderView instanceof DesktopSurfaceView);
        assertSame(a.layoutRoot, ((DesktopSurfaceView) a.renderView).getParent());
        final ShadowScreenSurfaceView.Screen screen = StandInSession.screen(a);
        // At half size, screen pixel (20, 20) shows desktop (40, 40), and (320, 200) shows the
        // desktop centre (640, 400).
        final int desktop = StandInSession.peer().color;
        // 1280x800 at half size: desktop colour in the corner, the white window in the middle
        StandInSession.until(() -> near(desktop, screen.pixel(20, 20)) && screen.pixel(320, 200) == Color.WHITE);
    }

    @Test
    public void remoteEndReturnsResultCode() throws Exception {
        controller = StandInSession.open("office");
        DesktopActivity a = controller.get();
        // The computer ends the session with exit code -3. The activity finishes with result code
        // 1 and puts the code and the touch mode in the result intent.
        Engine.dropSession(-3);
        StandInSession.until(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(-3, shadowOf(a).getResultIntent().getIntExtra("exit_code", 0));
        // No mode change is made in this test, so the starting mode GESTURE_MODE is reported.
        assertEquals(TouchMode.GESTURE_MODE, shadowOf(a).getResultIntent().getSerializableExtra("TouchMode"));
    }

    @Test
    public void endWhilePausedWaitsForResume() throws Exception {
        controller = StandInSession.open("office");
        DesktopActivity a = controller.get();
        // The end arrives while the activity is paused. exitCode records -5, but the activity does
        // not finish yet.
        controller.pause();
        Engine.dropSession(-5);
        StandInSession.until(() -> a.exitCode == -5);
        assertFalse(a.isFinishing());
        controller.resume();
        // Finishing happens inside resume itself, with no looper run, and gives result code 2.
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        controller = StandInSession.open("office");
        DesktopActivity a = controller.get();
        a.onBackPressed();
        StandInSession.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.session_quit_title),
                shadowOf(dialog).getTitle().toString());
        // The negative answer keeps the session open. A second back press answered positively then
        // finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandInSession.idle();
        assertFalse(a.isFinishing());

        a.onBackPressed();
        StandInSession.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInSession.idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The getIntExtra default is -1, so reading 0 proves the exit_code extra was actually put.
        assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("exit_code", -1));
    }

    /** A session whose clipboard text from the computer at start has reached the phone's clipboard. */
    private ClipboardManager openWithClipboard() throws Exception {
        // Taken from the test's own application, so the clipboard starts empty for each test.
        final ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        controller = StandInSession.open("office");
        // String.valueOf turns a null clip into "null", so the wait keeps polling until the
        // session's start text arrives and does not throw. Waiting here keeps later waits from
        // matching this earlier value.
        StandInSession.until(() -> "Hello from Office PC".equals(String.valueOf(clipboard.getText())));
        return clipboard;
    }

    @Test
    public void clipboardGoesBothWays() throws Exception {
        // the computer's clipboard at session start and later copies come through data (0,253)
        final ClipboardManager clipboard = openWithClipboard();
        // Later text from the computer must replace the start text on the phone.
        Engine.pushClipboard("copied over there");
        StandInSession.until(() -> "copied over there".equals(String.valueOf(clipboard.getText())));
        // copied in another app on the phone: sent on return to the session
        clipboard.setText("from the phone");
        // pause then resume stands for leaving the session and coming back. The phone's clipboard
        // is sent on resume and read from the peer at once, with no looper run.
        controller.pause().resume();
        assertEquals("from the phone", StandInSession.peer().clipboard());
    }

    @Test
    public void clipboardTextStartsRightAfterTheBinaryHeader() throws Exception {
        final ClipboardManager clipboard = openWithClipboard();
        // a header field whose two bytes (0xC3 0xA9) also read as one UTF-8 character
        byte[] text = "copied over there".getBytes(StandardCharsets.UTF_8);
        // The payload is a 136-byte header followed by the text, with only the first two header
        // bytes set. Only reading from offset 136 yields exactly the expected string.
        byte[] payload = new byte[136 + text.length];
        payload[0] = (byte) 0xC3;
        payload[1] = (byte) 0xA9;
        System.arraycopy(text, 0, payload, 136, text.length);
        // Sent through data (0,253), the same route the clipboard text takes in the test above.
        Engine.pushData(0, 253, 0, 0, payload);
        StandInSession.until(() -> "copied over there".equals(String.valueOf(clipboard.getText())));
    }

    @Test
    public void networkLossAlertEndsAsLostConnection() throws Exception {
        controller = StandInSession.open("office");
        DesktopActivity a = controller.get();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active default network, the CONNECTIVITY_ACTION broadcast makes the activity
        // show the network alert.
        shadowOf(cm).setDefaultNetworkActive(false);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInSession.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.session_network_title), shadowOf(alert).getTitle().toString());
        // The negative button ends the session with result code 1, the same code as the end from
        // the computer.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandInSession.idle();
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void enterpriseIdleTimeoutFromPolicy() throws Exception {
        // The STE line is set first so getPolicy returns a StePolicy. A policy with session_idle 2
        // is then applied to it from XML.
        ProductPolicy.PolicyProvider.setProductLine(AppConfig.ProductEdition.STE);
        StePolicy policy = (StePolicy) ProductPolicy.PolicyProvider.getPolicy();
        try {
            policy.applyPolicy(new Persister().read(FulongPolicy.class,
                    "<policy name=\"p\" version=\"1\"><setting session_idle=\"2\"/></policy>"));
            controller = StandInSession.open("office");
            DesktopActivity a = controller.get();
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // 100 s idle, a user interaction, then another 100 s. Neither stretch reaches the
            // two-minute limit, so the interaction must restart the timer.
            main.idleFor(Duration.ofSeconds(100));
            a.onUserInteraction();
            main.idleFor(Duration.ofSeconds(100));
            assertFalse(a.isFinishing());
            // two idle minutes: the warning with its button, then the session ends 10 s later
            main.idleFor(Duration.ofSeconds(21));
            assertTrue(ShadowView.innerText(a.layoutRoot).contains(a.getString(R.string.idle_timeout_hint, 2)));
            assertFalse(a.isFinishing());
            main.idleFor(Duration.ofSeconds(10));
            assertTrue(a.isFinishing());
            // The idle-timeout end gives result code 5.
            assertEquals(5, shadowOf(a).getResultCode());
        } finally {
            // Resetting in finally keeps the applied policy and product line out of later tests
            // even when an assertion fails.
            policy.resetSettings(false);
            ProductPolicy.PolicyProvider.setProductLine(null);
        }
    }

    @Test
    public void recreationKeepsTheSessionState() throws Exception {
        controller = StandInSession.open("office");
        DesktopActivity a = controller.get();
        // Each pass opens the control panel and presses one button: trackpad mode first, then
        // scale.
        for (int button : new int[] { R.id.controlpanel_trackpad, R.id.controlpanel_scale }) {
            a.findViewById(R.id.controlicon_control).performClick();
            StandInSession.idle();
            a.findViewById(button).performClick();
            StandInSession.idle();
        }
        // recreate builds a new activity instance. The checks show the touch mode, the trackpad
        // pad, the scale selection and isSmoothVideo all carried over from the first one.
        controller.recreate();
        StandInSession.idle();
        DesktopActivity b = controller.get();
        assertNotSame(a, b);
        assertEquals(TouchMode.TRACKPAD_MODE, b.touchMode);
        assertTrue(b.findViewById(R.id.trackpad_pad).isShown());
        assertTrue(b.findViewById(R.id.controlpanel_scale).isSelected());
        assertTrue(b.isSmoothVideo);
    }

    @Test
    public void rotationRefitsThePictureAndKeepsTheHints() throws Exception {
        controller = StandInSession.open("office");
        DesktopActivity a = controller.get();
        // 200 ms on the main looper lets the session's hints dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog hints = ShadowDialog.getLatestDialog();
        assertTrue(hints.isShowing());

        RuntimeEnvironment.setQualifiers("w400dp-h640dp-port");
        controller.configurationChange();
        StandInSession.idle();
        // The same instance means the activity handles the portrait change itself, so the hints
        // dialog stays open.
        assertSame(a, controller.get());
        assertTrue(hints.isShowing());
        // portrait: the picture fills the height (scale 0.8), so a tap at 100,50 hits 125,62
        StandInSession.touch(a.getWindow().getDecorView(), 100, 50);
        StandInSession.afterTap();
        // In portrait, the 800-high desktop fits the 640 height at 640/800 = 0.8. 100/0.8 = 125
        // and 50/0.8 = 62.5, which ends up as 62.
        assertArrayEquals(new int[] { 125, 62 }, StandInSession.lastLeftPress());
    }

    /** A Win8 streamer shows the hint of each new touch mode in the same dialog, one dot per page. */
    @Test
    public void touchModeHintShownAgainKeepsOneDotPerPage() throws Exception {
        controller = StandInSession.open("office");
        DesktopActivity a = controller.get();
        // the session's own hints come first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The first dialog is the session's own hints. Dismissing it lets getLatestDialog return
        // the touch-mode hint later.
        ShadowDialog.getLatestDialog().dismiss();
        // The engine command (0, 17, 1, 0) moves the session to WIN8_MODE, which is awaited before
        // the mode messages are sent.
        Engine.pushCommand(0, 17, 1, 0, null);
        StandInSession.until(() -> a.touchMode == TouchMode.WIN8_MODE);
        // Message 101, the one StandInSession.touchMode also sends, here with arg1 1, carries the
        // new mode to the UI handler and brings up the hint dialog.
        a.uiHandler.obtainMessage(101, 1, 0, TouchMode.GESTURE_MODE).sendToTarget();
        StandInSession.idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof TouchModeHintsDialog);
        hint.dismiss();
        // The next mode shows the same dismissed dialog instance again. Its indicator must have
        // exactly one dot per pager page, not more added on each showing.
        a.uiHandler.obtainMessage(101, 1, 0, TouchMode.TRACKPAD_MODE).sendToTarget();
        StandInSession.idle();
        assertTrue(hint.isShowing());
        ViewPager pager = (ViewPager) hint.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) hint.findViewById(R.id.page_indicator);
        assertEquals(pager.getAdapter().getCount(), dots.getChildCount());
    }
}
