package com.galsario.remote.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.dialog.TrackpadHintDialog;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.xpad.bar.ProfileManager;
import com.galsario.remote.xpad.dialog.EditorHelpDialog;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.engine.Engine;
import stubs.engine.RemoteComputer;

/** The control panel of the session screen, opened from its floating icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class ControlPanelTest {
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity activity;

    @Before
    public void setUp() {
        controller = StandInSession.open("office");
        activity = controller.get();
    }

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    /** Opens the panel from the control icon and presses a button of it. */
    private void press(int button) {
        View panelButton = activity.findViewById(button);
        // Checking isShown lets two presses in a row work whether or not the panel stays open
        // after the first one.
        if (!panelButton.isShown()) {
            activity.findViewById(R.id.controlicon_control).performClick();
            StandInSession.idle();
            // Fails early if clicking the icon did not reveal the button, instead of clicking a
            // hidden view.
            assertTrue(panelButton.isShown());
        }
        panelButton.performClick();
        // Idling runs the work the click posted, so the assertions see its result.
        StandInSession.idle();
    }

    @Test
    public void disconnectAsksThenQuits() {
        press(R.id.controlpanel_disconnect);
        // The panel is already hidden while the confirmation dialog waits for an answer.
        assertFalse(activity.findViewById(R.id.controlpanel_disconnect).isShown());
        // Only the positive answer is tested. It must finish the activity with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInSession.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void closeHidesThePanelAndHintsShowThePager() {
        press(R.id.controlpanel_close);
        assertFalse(activity.findViewById(R.id.controlpanel_close).isShown());
        // After close the floating icon is back, so the next press() reopens the panel through it.
        assertTrue(activity.findViewById(R.id.controlicon_control).isShown());
        press(R.id.controlpanel_hints);
        Dialog hints = ShadowDialog.getLatestDialog();
        assertTrue(hints instanceof SessionHintsDialog);
        assertTrue(hints.isShowing());
    }

    @Test
    public void switchesReachTheComputerAndTheScreen() {
        press(R.id.controlpanel_monitor);
        assertEquals(Integer.valueOf(2), Engine.option(2));

        // smooth (scaled) video, then sharp again, each with its toast
        press(R.id.controlpanel_scale);
        // The scale button toggles engine option 1 between 2 and 1.
        assertEquals(Integer.valueOf(2), Engine.option(1));
        press(R.id.controlpanel_scale);
        assertEquals(Integer.valueOf(1), Engine.option(1));
        // Two toasts, one per scale press. This holds only if nothing earlier in the session
        // showed a toast.
        assertEquals(2, ShadowToast.shownToastCount());

        press(R.id.controlpanel_mute);
        assertFalse(Engine.isAudioOn());
        press(R.id.controlpanel_mute);
        assertTrue(Engine.isAudioOn());

        press(R.id.controlpanel_lock_orientation);
        // The first press locks the screen to landscape and the second gives the choice back to
        // the system.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        press(R.id.controlpanel_lock_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void scrollWheelAndTouchModeButtons() {
        press(R.id.controlpanel_scroll);
        // The scroll button both saves the scroll bar preference and marks itself selected.
        assertTrue(new AppPreferences(activity).getShowScrollbar());
        assertTrue(activity.findViewById(R.id.controlpanel_scroll).isSelected());

        press(R.id.controlpanel_trackpad);
        assertTrue(activity.findViewById(R.id.trackpad_pad).isShown());
        // Engine option 6 follows the trackpad switch, 1 on and 0 off.
        assertEquals(Integer.valueOf(1), Engine.option(6));
        // the first switch to the trackpad explains it
        assertTrue(ShadowDialog.getLatestDialog() instanceof TrackpadHintDialog);
        // The trackpad settings icon appears only while the trackpad is on.
        assertTrue(activity.findViewById(R.id.controlicon_trackpad_settings).isShown());
        press(R.id.controlpanel_trackpad);
        assertFalse(activity.findViewById(R.id.trackpad_pad).isShown());
        assertEquals(Integer.valueOf(0), Engine.option(6));
    }

    @Test
    public void gamePadAndWhiteboardButtonsStartTheirTools() throws Exception {
        // profiles already prepared on this device: the first run shows the game-pad introduction
        ProfileManager.setNeedUpgrade(activity, false);
        press(R.id.controlpanel_xpad);
        // With the upgrade flag cleared, the game pad button must show its editor help dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof EditorHelpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        RemoteComputer pc = StandInSession.peer();
        // Earlier inputs are cleared so any "cmd" input counted below comes from the whiteboard
        // press.
        pc.clearInputs();
        press(R.id.controlpanel_whiteboard);
        // The command reaches the stub computer asynchronously, so the test waits for it before
        // asserting.
        StandInSession.until(() -> !pc.inputs("cmd").isEmpty());
        assertNotEquals(0, pc.inputs("cmd").size());
    }
}
