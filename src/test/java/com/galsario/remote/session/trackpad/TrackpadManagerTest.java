package com.galsario.remote.session.trackpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.utils.AppConfig;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.Engine;
import stubs.engine.RemoteComputer;

/** Trackpad mode: a relative cursor, mouse buttons and the settings popup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class TrackpadManagerTest {
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity activity;
    private View screen;
    private RemoteComputer pc;

    @Before
    public void setUp() {
        // Each test gets its own session, and its own decor view and peer.
        controller = StandInSession.open("office");
        activity = controller.get();
        screen = activity.getWindow().getDecorView();
        pc = StandInSession.peer();
        StandInSession.touchMode(activity, TouchMode.TRACKPAD_MODE);
    }

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    /** Where the last cursor move (mouse code 10) put the remote pointer. */
    private int[] lastMove() {
        List<RemoteComputer.Input> inputs = pc.inputs("mouseX");
        for (int i = inputs.size() - 1; i >= 0; i--) {
            if (inputs.get(i).args[0] == 10) {
                // args[1] packs x in the low 16 bits and y in the next 16. For example, 400 << 16
                // | 680 decodes to x 680 and y 400.
                long xy = inputs.get(i).args[1];
                return new int[] { (int) (xy & 0xFFFF), (int) ((xy >> 16) & 0xFFFF) };
            }
        }
        // Returns null when no move has been sent yet. drag treats that case as the centre, x 640.
        return null;
    }

    /** A 40 px drag on the pad (to the right, or to the left); how far the remote pointer went. */
    private int drag(boolean right) {
        int[] before = lastMove();
        int from = before == null ? 640 : before[0];
        float[] xy = new float[10];
        for (int i = 0; i < 5; i++) {
            // Going right gives 300, 310 … 340, and going left gives 340 … 300. Both cover 40 px
            // at y 150, so only x should change.
            xy[2 * i] = right ? 300 + 10 * i : 340 - 10 * i;
            xy[2 * i + 1] = 150;
        }
        StandInSession.touch(screen, xy);
        StandInSession.afterTap();
        int[] after = lastMove();
        // The swipe is purely horizontal, so the remote y must stay at the centre, 400.
        assertEquals(400, after[1]);
        // Taking the absolute value lets a leftward drag be compared with a rightward one.
        return Math.abs(after[0] - from);
    }

    @Test
    public void dragMovesTheCursorAndTheButtonClicksThere() {
        StandInSession.touch(screen, 300, 150, 310, 150, 320, 150, 330, 150, 340, 150);
        int[] moved = lastMove();
        // the cursor starts in the middle of the screen (remote 640,400) and goes right only
        assertTrue(moved[0] > 640);
        assertEquals(400, moved[1]);
        // A drag alone must not press the left button.
        assertTrue(StandInSession.lastLeftPress() == null);

        // A tap at 5,5 in the button's own coordinates.
        StandInSession.touch(activity.findViewById(R.id.imageLButton), 5, 5);
        StandInSession.afterTap();
        // The press is sent at the cursor position, which is the same spot the drag left the
        // remote pointer at.
        assertArrayEquals(moved, StandInSession.lastLeftPress());
        assertArrayEquals(moved, pc.pointer());
    }

    @Test
    public void settingsPopupChangesSensitivityAndButtonLayout() {
        // This is the baseline distance at the default sensitivity, taken before the popup changes
        // anything.
        int normal = drag(true);
        activity.findViewById(R.id.controlicon_trackpad_settings).performClick();
        StandInSession.idle();
        // The popup isn't in the activity's view tree, so it is fetched through Robolectric's
        // record of the last popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        ((SeekBar) content.findViewById(R.id.trackpad_settings_sensitivity)).setProgress(100);
        // The preference is already written by the time setProgress returns, before the popup is
        // dismissed.
        assertEquals(100, AppConfig.getPreferences(activity).getInt("SP_KEY_TRACKPAD_MOUSE_SENSITIVITY", 0));

        content.findViewById(R.id.trackpad_settings_mouse_button_position).performClick();
        assertTrue(content.findViewById(R.id.trackpad_settings_dialog_page_2).isShown());
        content.findViewById(R.id.trackpad_settings_mouse_layout3).performClick();
        // Choosing the third layout stores 2, so the stored value counts layouts from zero.
        // Picking a layout also brings page 1 back.
        assertEquals(2, AppConfig.getPreferences(activity).getInt("SP_KEY_TRACKPAD_MOUSE_LAYOUT", 0));
        assertTrue(content.findViewById(R.id.trackpad_settings_dialog_page_1).isShown());
        popup.dismiss();
        StandInSession.idle();

        // the same drag now goes further, and the buttons sit in the new arrangement
        assertTrue(drag(false) > normal);
        // layout 3: a 50 px button at the left edge instead of half the bottom row
        View left = activity.findViewById(R.id.imageLButton);
        assertTrue(left.isShown());
        assertEquals(50, left.getWidth());
    }

    /**
     * Joins the codes of every mouseX input with spaces, and trim drops the trailing space.
     */
    private String mouseCodes() {
        StringBuilder codes = new StringBuilder();
        for (RemoteComputer.Input in : pc.inputs("mouseX")) {
            codes.append(in.args[0]).append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void longPressHoldsTheButtonUntilTheNextTap() {
        View left = activity.findViewById(R.id.imageLButton);
        long t = SystemClock.uptimeMillis();
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper by 700 ms while the finger is still down, so the button's
        // long-press handling runs before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 5, 5, 0));
        StandInSession.afterTap();
        // After the long press, only the press (5) has been sent and no release. The button shows
        // as selected while it is held.
        assertEquals("5", mouseCodes());
        assertTrue(left.isSelected());
        // dragging now drags on the remote; the next tap on the button lets go
        StandInSession.touch(screen, 300, 150, 330, 150, 360, 150);
        StandInSession.touch(left, 5, 5);
        StandInSession.afterTap();
        // The press is still held, the three-point drag adds two moves (10 10), and the next tap
        // sends the release (6).
        assertEquals("5 10 10 6", mouseCodes());
        assertFalse(left.isSelected());
    }

    @Test
    public void cursorShapeComesFromTheComputer() throws Exception {
        final ImageView cursor = (ImageView) activity.findViewById(R.id.trackpad_cursor_image);
        assertTrue(cursor.isShown());
        // the remote pointer turns into a 12x19 shape with its hot spot at 5,3
        Bitmap shape = Bitmap.createBitmap(12, 19, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Seventy-two zero bytes are written ahead of the PNG in the pushed data.
        data.write(new byte[72]);
        shape.compress(Bitmap.CompressFormat.PNG, 100, data);
        Engine.pushData(0, 255, 5, 3, data.toByteArray());
        // Polls until the cursor view shows the pushed image, identified by its 12 px width.
        StandInSession.until(() -> cursor.getDrawable() != null
                && ((BitmapDrawable) cursor.getDrawable()).getBitmap().getWidth() == 12);
        StandInSession.touch(screen, 300, 150, 330, 150, 360, 150);
        int[] at = lastMove();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        // remote x 2 * screen x; the image is placed so that its hot spot is on the pointer
        assertEquals(at[0] / 2 - 5, lp.leftMargin, 1);
        assertEquals(at[1] / 2 - 3, lp.topMargin, 1);
    }
}
