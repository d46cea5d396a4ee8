/*
 * Checks how the session screen turns touches into remote mouse and touch input. It covers gesture
 * mode and the Win8 touch mode that a streamer command switches on. Touches go to the decor view
 * through StandInSession helpers. The stub RemoteComputer records inputs by kind and reports its
 * pointer in remote pixels. At the starting zoom, screen points double, so (100, 50) maps to (200,
 * 100). mouseCodes turns the recorded "mouseX" inputs into a string of codes so a whole sequence
 * can be compared at once.
 */
package com.galsario.remote.session.gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.player.StandInSession;

import java.time.Duration;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.Engine;
import stubs.engine.RemoteComputer;
import stubs.host.ShadowScreenSurfaceView;

/** Gesture mode: the remote desktop (1280x800) shown at half size on the 640x400 screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class SessionViewControllerTest {
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity activity;
    private View screen;
    private RemoteComputer pc;

    @Before
    public void setUp() {
        controller = StandInSession.open("office");
        activity = controller.get();
        screen = activity.getWindow().getDecorView();
        pc = StandInSession.peer();
    }

    @After
    public void tearDown() {
        StandInSession.close(controller);
    }

    /**
     * Returns the remote position of the last left press after the tap has been fully handled.
     */
    private int[] tap(float x, float y) {
        StandInSession.touch(screen, x, y);
        StandInSession.afterTap();
        return StandInSession.lastLeftPress();
    }

    @Test
    public void tapSendsLeftClickWhereTouched() {
        // Half size means coordinates double: (100, 50) on the screen is (200, 100) on the remote.
        assertArrayEquals(new int[] { 200, 100 }, tap(100, 50));
        // A single tap sends codes 5 then 6. The double-tap-and-drag test below shows these as
        // press and release.
        assertEquals("5 6", mouseCodes());
        assertArrayEquals(new int[] { 200, 100 }, pc.pointer());
    }

    @Test
    public void pinchZoomsAndDragPans() throws Exception {
        final ShadowScreenSurfaceView.Screen picture = StandInSession.screen(activity);
        // Waits until the corner pixel is no longer white, so the first frame is drawn before the
        // pinch.
        StandInSession.until(() -> picture.pixel(20, 20) != Color.WHITE);
        // fingers spread around the middle: the picture grows about that point, on the screen at
        // once (the white window now covers the corner)
        StandInSession.twoFingers(screen, new float[] { 270, 200 }, new float[] { 370, 200 },
                new float[] { 170, 200 }, new float[] { 470, 200 }, 10);
        // The fingers move from 100 px apart to 300 px apart, so the zoom grows about the middle.
        // The corner pixel then lands on the remote's white window.
        StandInSession.until(() -> picture.pixel(20, 20) == Color.WHITE);
        int[] corner = tap(100, 50);
        // With a larger scale, the screen point (100, 50) maps to remote coordinates beyond (200,
        // 100).
        assertTrue(corner[0] > 200 && corner[1] > 100);
        int[] middle = tap(320, 200);
        // A zoom about the middle keeps (320, 200) near the remote centre, (640, 400), within 8
        // px.
        assertEquals(640, middle[0], 8);
        assertEquals(400, middle[1], 8);
        // the remote pointer shows in the middle
        StandInSession.until(() -> picture.pixel(320, 200) == Color.BLACK);

        // one finger drags the picture right: the pointer leaves the middle at once, which now
        // shows a point further left
        StandInSession.touch(screen, 300, 200, 330, 200, 360, 200, 400, 200);
        // One-finger movement pans at once, so the pointer pixel at the middle turns white.
        StandInSession.until(() -> picture.pixel(320, 200) == Color.WHITE);
        int[] panned = tap(320, 200);
        // Dragging right shows a point further left, at least 20 px left of the centre, while y
        // stays near 400.
        assertTrue(panned[0] < 640 - 20);
        assertEquals(400, panned[1], 8);
    }

    @Test
    public void twoFingerTapSwitchesToTrackpadAndBack() {
        // Two fingers go down and up at the same points with zero move steps, which counts as a
        // two-finger tap.
        StandInSession.twoFingers(screen, new float[] { 200, 200 }, new float[] { 300, 200 },
                new float[] { 200, 200 }, new float[] { 300, 200 }, 0);
        StandInSession.idle();
        assertEquals(TouchMode.TRACKPAD_MODE, StandInSession.touchMode(activity));
        assertTrue(activity.findViewById(R.id.trackpad_pad).isShown());
        StandInSession.twoFingers(screen, new float[] { 200, 200 }, new float[] { 300, 200 },
                new float[] { 200, 200 }, new float[] { 300, 200 }, 0);
        StandInSession.idle();
        assertEquals(TouchMode.GESTURE_MODE, StandInSession.touchMode(activity));
    }

    private String mouseCodes() {
        StringBuilder codes = new StringBuilder();
        for (RemoteComputer.Input in : pc.inputs("mouseX")) {
            // Codes of 16 and above also append their third argument after a slash, so Win8
            // contact reports read like 16/0 and 16/1.
            codes.append(in.args[0]).append(in.args[0] >= 16 ? "/" + in.args[2] : "").append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void longPressRightClicksAndDoubleTapDoubleClicks() {
        View v = screen;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // The finger is held for 700 ms of looper time before lifting, so the long-press path
        // runs. It sends 8 and 9 instead of a left click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 50, 0));
        StandInSession.afterTap();
        assertEquals("8 9", mouseCodes());

        pc.clearInputs();
        StandInSession.touch(v, 100, 50);
        // Two quick taps give two separate press and release pairs.
        StandInSession.touch(v, 100, 50);
        StandInSession.afterTap();
        assertEquals("5 6 5 6", mouseCodes());

        // double tap and drag: press, move, release
        pc.clearInputs();
        StandInSession.touch(v, 100, 50);
        // The second touch moves from x 100 to 160, so the press is held across two moves. The
        // pointer ends at 160 * 2 = 320 and 50 * 2 = 100.
        StandInSession.touch(v, 100, 50, 130, 50, 160, 50);
        StandInSession.afterTap();
        assertEquals("5 10 10 6", mouseCodes());
        assertArrayEquals(new int[] { 320, 100 }, pc.pointer());
    }

    @Test
    public void twoFingerDragScrollsTheRemote() {
        StandInSession.twoFingers(screen, new float[] { 200, 100 }, new float[] { 300, 100 },
                new float[] { 200, 250 }, new float[] { 300, 250 }, 10);
        StandInSession.idle();
        int wheel = 0;
        for (RemoteComputer.Input in : pc.inputs("mouse")) {
            // Every "mouse" input from a two-finger drag must carry code 11.
            assertEquals(11, in.args[0]);
            // The high 16 bits of the fourth argument are read as a signed short and summed as
            // wheel steps.
            wheel += (short) (in.args[3] >> 16);
        }
        // fingers moving down scroll the remote up (negative steps), and the mode stays
        assertTrue(wheel < 0);
        assertEquals(TouchMode.GESTURE_MODE, StandInSession.touchMode(activity));
    }

    @Test
    public void win8StreamerGetsEachFingerAsATouchContact() throws Exception {
        // the streamer announces multi-touch (command 0,17,1): the screen switches to Win8 mode
        Engine.pushCommand(0, 17, 1, 0, null);
        // The mode change arrives asynchronously after the pushed command, so the test waits for
        // it.
        StandInSession.until(() -> StandInSession.touchMode(activity) == TouchMode.WIN8_MODE);
        StandInSession.twoFingers(screen, new float[] { 100, 50 }, new float[] { 300, 50 },
                new float[] { 100, 60 }, new float[] { 300, 60 }, 1);
        // Each report ends with its contact index. Both contacts are reported going down and
        // moving, then contact 1 is lifted before contact 0.
        assertEquals("16/0 16/1 16/0 16/1 17/1 17/0", mouseCodes());
        // The pointer follows contact 0's last point, (100, 60), doubled to (200, 120).
        assertArrayEquals(new int[] { 200, 120 }, pc.pointer());
    }

    @Test
    public void win8TouchCancelledBySystemIsReleased() throws Exception {
        Engine.pushCommand(0, 17, 1, 0, null);
        StandInSession.until(() -> StandInSession.touchMode(activity) == TouchMode.WIN8_MODE);
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // A cancel takes the place of the finger lifting. It must still produce a lift code for
        // the contact.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 100, 50, 0));
        // the contact is lifted on the remote, not left pressed
        assertEquals("16/0 17/0", mouseCodes());
    }
}
