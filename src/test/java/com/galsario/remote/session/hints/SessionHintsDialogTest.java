/*
 * Checks the hints dialog that a session shows at start until the user turns it off. start() opens
 * a session and advances the main looper 200 ms so the delayed dialog can appear, then returns
 * Robolectric's latest dialog. The test unticks the checkbox and dismisses the dialog, which must
 * clear the hint preference. A second session must then show no new dialog. So the latest dialog
 * is still the first one and it is not showing.
 */
package com.galsario.remote.session.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.preference.AppPreferences;

import java.time.Duration;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class SessionHintsDialogTest {
    private ActivityController<DesktopActivity> controller;

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    private Dialog start() {
        controller = StandInSession.open("office");
        // Advancing 200 ms runs whatever the session posted with a delay shorter than that,
        // including showing the hints.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void hintsShowAtStartUntilTurnedOff() {
        Dialog hints = start();
        assertTrue(hints instanceof SessionHintsDialog);
        assertTrue(hints.isShowing());
        // gesture, trackpad and tool pages for a streamer without Win8 touch
        ViewPager pager = (ViewPager) hints.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Moves to the last of the three pages before the checkbox is checked and clicked.
        pager.setCurrentItem(2);

        CheckBox show = (CheckBox) hints.findViewById(R.id.hint_checkbox);
        assertTrue(show.isShown() && show.isChecked());
        // The checkbox starts ticked, so clicking it unticks it before the dialog is dismissed.
        show.performClick();
        hints.findViewById(R.id.hint_button).performClick();
        assertFalse(hints.isShowing());
        assertFalse(new AppPreferences(controller.get()).getHintCheck());

        StandInSession.close(controller);
        // the next session starts without them
        assertSame(hints, start());
        assertFalse(hints.isShowing());
    }
}
