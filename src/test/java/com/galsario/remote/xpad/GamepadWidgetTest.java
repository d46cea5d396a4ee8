/*
 * Drives the overlay's controls through touches sent to the session window and checks what reaches
 * the remote peer's input record. Each test opens a session, loads either a built-in profile
 * chosen through the saved preference or a user profile built from widget XML, and then takes the
 * widget views in profile order. The overlay is opened first and the record is cleared next. The
 * reader methods (keys, mouseX, wheel) turn the record into short strings or sums and empty it, so
 * each assertion sees only the inputs since the previous read.
 */
package com.galsario.remote.xpad;

import static com.galsario.remote.xpad.XpadScreen.down;
import static com.galsario.remote.xpad.XpadScreen.move;
import static com.galsario.remote.xpad.XpadScreen.openOverlay;
import static com.galsario.remote.xpad.XpadScreen.profile;
import static com.galsario.remote.xpad.XpadScreen.touch;
import static com.galsario.remote.xpad.XpadScreen.up;
import static com.galsario.remote.xpad.XpadScreen.widgets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.RemoteComputer;

/**
 * The overlay's controls in a session with a stand-in computer: what each sends reaches the
 * remote's record.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class GamepadWidgetTest {
    /**
     * Attributes shared by both joysticks in the eight-way test: a 160x160 pad of radius 80, so
     * the view-local point (80,80) is its centre.
     */
    private static final String PAD = "width=\"160\" height=\"160\" padRadius=\"80\" nubRadius=\"30\" nubMinRadius=\"20\""
            + " nubMaxRadius=\"50\" touchRadius=\"80\" backgroundUp=\"csg_joystick_8way_base_gray\" foregroundUp=\"csg_joystick_nub\"";

    /**
     * Set by open or openUserProfile in every test; tearDown closes the session through it.
     */
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity activity;
    /**
     * The peer whose input record the reader methods consume; it is taken after the overlay is up.
     */
    private RemoteComputer pc;

    @After
    public void tearDown() {
        // Ends the session after each test so the next one starts from a fresh application in
        // session.
        StandInSession.close(controller);
    }

    /** The overlay open on a built-in profile (Windows, or Keypad), with the record cleared. */
    private List<View> open(String builtin) throws Exception {
        controller = XpadScreen.session("office");
        activity = controller.get();
        // With null no preference is written, so the profile the overlay picks for the "office"
        // computer (the Windows one in these tests) is used.
        if (builtin != null) {
            // Written before the overlay opens, because the overlay reads this key to pick the
            // profile it loads.
            AppConfig.getPreferences(activity).edit().putString("GAMEPAD_CURRENT_PROFILE_WIN", builtin).commit();
        }
        return openOverlay();
    }

    /** The overlay open on a profile of the user's holding these widgets. */
    private List<View> openUserProfile(String widgetXml) throws Exception {
        controller = XpadScreen.session("office");
        activity = controller.get();
        // "1000.xml" is both the file written here and the value stored under the profile key
        // below, so the overlay loads this profile once it has moved the file.
        XpadScreen.oldProfile(activity, "1000.xml", profile("Test", widgetXml));
        AppConfig.getPreferences(activity).edit().putString("GAMEPAD_CURRENT_PROFILE_WIN", "1000.xml").commit();
        return openOverlay();
    }

    /**
     * Shared by both openers: opening and then clearing leaves in the record only what a test's
     * own touches cause.
     */
    private List<View> openOverlay() throws Exception {
        XpadScreen.openOverlay(activity);
        pc = StandInSession.peer();
        pc.clearInputs();
        return widgets(activity);
    }

    /** Key events in the record as "down 62", "up 62". */
    private List<String> keys() {
        List<String> list = new ArrayList<String>();
        for (RemoteComputer.Input in : pc.inputs("key")) {
            // args[0] is 1 for a press, and any other value is read as a release; args[1] is the
            // Android key code, for example "down 62" for Space.
            list.add((in.args[0] == 1 ? "down " : "up ") + in.args[1]);
        }
        // Reading consumes the record, so a later call returns only newer inputs, and an empty
        // list means nothing was sent since.
        pc.clearInputs();
        return list;
    }

    private List<String> mouseX() {
        List<String> list = new ArrayList<String>();
        for (RemoteComputer.Input in : pc.inputs("mouseX")) {
            // Each entry keeps all three arguments, the first being the kind, for example 5 and 6
            // for a left press and release, or 138 for a relative move.
            list.add(in.args[0] + " " + in.args[1] + " " + in.args[2]);
        }
        pc.clearInputs();
        return list;
    }

    /** Vertical wheel steps sent (nativeSendMouseEvent 11 with dy in the high half). */
    private int wheel() {
        int sum = 0;
        for (RemoteComputer.Input in : pc.inputs("mouse")) {
            // Any mouse input other than a wheel event fails the test here.
            assertEquals(11, in.args[0]);
            // The cast binds before the shift, and an arithmetic shift keeps the sign: a packed
            // value of 2<<16 adds 2, and one of -1<<16 adds -1.
            sum += (int) in.args[3] >> 16;
        }
        pc.clearInputs();
        return sum;
    }

    /**
     * Builds a mutable ArrayList so that equals compares element by element against the lists
     * keys() and mouseX() return.
     */
    private static List<String> list(String... items) {
        List<String> l = new ArrayList<String>();
        for (String s : items) {
            l.add(s);
        }
        return l;
    }

    /** A button in the n-th place of a row across the middle of the screen. */
    private static String button(int n, String title, String attrs, String... codes) {
        // Buttons are 60 wide and 70 apart, leaving a 10 gap: n=0 sits at left 0, and n=4 at left
        // 280, all 200 from the top.
        StringBuilder sb = new StringBuilder("<widget type=\"BUTTON\" title=\"" + title + "\" width=\"60\" height=\"60\""
                + " marginLeft=\"" + (70 * n) + "\" marginTop=\"200\" " + attrs + "><action>");
        // Every code becomes an event of the same action, in the given order, which the
        // combination test relies on.
        for (String c : codes) {
            sb.append("<event code=\"").append(c).append("\"/>");
        }
        return sb.append("</action></widget>").toString();
    }

    @Test
    public void buttonsSendKeysAndMouseClicks() throws Exception {
        // The button widgets are touched at (35,35), and each touch is a down followed by an up.
        List<View> w = open(null);
        // Windows profile: joystick, Space, Enter, Esc, M_LEFT, M_RIGHT, wheel
        touch(w.get(1), 35, 35);
        assertEquals(list("down " + KeyEvent.KEYCODE_SPACE, "up " + KeyEvent.KEYCODE_SPACE), keys());
        touch(w.get(4), 35, 35);
        assertEquals(list("5 0 0", "6 0 0"), mouseX());
        touch(w.get(5), 35, 35);
        assertEquals(list("8 0 0", "9 0 0"), mouseX());
    }

    @Test
    public void buttonCombinationsTriggersToggleAndRepeat() throws Exception {
        // Widget indexes follow XML order: 0 Copy, 1 Shift, 2 Tab, 3 Esc, 4 Fire.
        List<View> w = openUserProfile(button(0, "Copy", "", "KEYCODE_LEFT_CTRL", "KEYCODE_C")
                + button(1, "Shift", "toggle=\"true\"", "KEYCODE_LEFT_SHIFT")
                + button(2, "Tab", "trigger=\"UP\"", "KEYCODE_TAB")
                + button(3, "Esc", "trigger=\"DOWN\"", "KEYCODE_ESCAPE")
                + button(4, "Fire", "repeatMode=\"DOWN\" initialDelay=\"100\" repeatDelay=\"20\"", "KEYCODE_F"));
        int ctrl = KeyEvent.KEYCODE_CTRL_LEFT;
        int c = KeyEvent.KEYCODE_C;
        // a combination is pressed in order and let go in reverse
        touch(w.get(0), 30, 30);
        assertEquals(list("down " + ctrl, "down " + c, "up " + c, "up " + ctrl), keys());

        // toggle: the first tap latches the key, the second lets it go
        int shift = KeyEvent.KEYCODE_SHIFT_LEFT;
        touch(w.get(1), 30, 30);
        assertEquals(list("down " + shift), keys());
        touch(w.get(1), 30, 30);
        assertEquals(list("up " + shift), keys());

        // click on release / click on press
        long t = down(w.get(2), 30, 30);
        assertEquals(list(), keys());
        up(w.get(2), t, 30, 30);
        assertEquals(list("down " + KeyEvent.KEYCODE_TAB, "up " + KeyEvent.KEYCODE_TAB), keys());
        t = down(w.get(3), 30, 30);
        assertEquals(list("down " + KeyEvent.KEYCODE_ESCAPE, "up " + KeyEvent.KEYCODE_ESCAPE), keys());
        up(w.get(3), t, 30, 30);
        assertEquals(list(), keys());

        // held, the key repeats until let go
        t = down(w.get(4), 30, 30);
        // A real sleep of 300 ms covers the 100 ms initial delay and then several 20 ms repeats,
        // so more than three entries are expected.
        Thread.sleep(300);
        up(w.get(4), t, 30, 30);
        List<String> fire = keys();
        assertTrue(fire.toString(), fire.size() > 3);
        // The record ends with one more press and then the release's up, so the key is not left
        // held.
        assertEquals("down " + KeyEvent.KEYCODE_F, fire.get(fire.size() - 2));
        assertEquals("up " + KeyEvent.KEYCODE_F, fire.get(fire.size() - 1));
        // Waiting again after the release checks that no repeat fires once the finger is lifted.
        Thread.sleep(100);
        assertEquals(list(), keys());
    }

    @Test
    public void joystickPressesTheKeysOfItsDirections() throws Exception {
        List<View> w = open(null);
        View pad = w.get(0);
        // The touch begins at the pad's centre, which is the origin for the direction.
        long t = down(pad, 80, 80);
        // within the dead zone nothing is pressed
        move(pad, t, 90, 80);
        assertEquals(list(), keys());
        // From the centre this is 60 straight up, outside the dead zone.
        move(pad, t, 80, 20);
        assertEquals(list("down " + KeyEvent.KEYCODE_DPAD_UP), keys());
        // turned to the right: up is let go before right is pressed
        move(pad, t, 140, 75);
        assertEquals(list("up " + KeyEvent.KEYCODE_DPAD_UP, "down " + KeyEvent.KEYCODE_DPAD_RIGHT), keys());
        up(pad, t, 140, 75);
        assertEquals(list("up " + KeyEvent.KEYCODE_DPAD_RIGHT), keys());
    }

    /** A second finger on the pad: the pointer-up of the first, lifted off the pad, hands over to it. */
    @Test
    public void joystickFollowsTheOtherFingerWhenTheFirstLiftsOffThePad() throws Exception {
        View pad = open(null).get(0);
        // The first finger is pointer 0, and it is pushed up to press DPAD_UP.
        long t = down(pad, 80, 80);
        move(pad, t, 80, 20);
        assertEquals(list("down " + KeyEvent.KEYCODE_DPAD_UP), keys());
        // The second finger, pointer 1, goes down at the centre while the first stays up.
        twoFingers(pad, t, MotionEvent.ACTION_POINTER_DOWN, 1, 80, 20, 80, 80);
        // Pointer 0 moves to y -40, above the pad's top edge, and no key changes.
        twoFingers(pad, t, MotionEvent.ACTION_MOVE, 0, 80, -40, 80, 80);
        assertEquals(list(), keys());
        // the second finger rests in the middle, so up is let go
        twoFingers(pad, t, MotionEvent.ACTION_POINTER_UP, 0, 80, -40, 80, 80);
        assertEquals(list("up " + KeyEvent.KEYCODE_DPAD_UP), keys());
    }

    /**
     * Sends one two-pointer event: index is shifted into the action's pointer-index bits, which
     * tells which finger went down or up. Points are view-local and are offset by the view's
     * window position.
     */
    private static void twoFingers(View v, long down, int action, int index, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        MotionEvent e = StandInSession.event(down, SystemClock.uptimeMillis(),
                action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] { at[0] + x0, at[1] + y0 }, new float[] { at[0] + x1, at[1] + y1 });
        // Sent to the root view, so the event passes through the parents just as a real touch
        // would.
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void eightWayAndFourToEightWayJoysticks() throws Exception {
        // Region r uses keys8[r-1]. Regions 1, 3, 5 and 7 are up, right, down and left in the
        // four-to-eight pad below, so here 2 (E) is up-right and 6 (Z) is down-left.
        String[] keys8 = { "W", "E", "D", "C", "X", "Z", "A", "Q" };
        StringBuilder p8 = new StringBuilder("<widget type=\"JOYSTICK\" mode=\"P8\" marginLeft=\"0\" marginTop=\"150\""
                + " repeatMode=\"DOWN\" initialDelay=\"100\" repeatDelay=\"20\" " + PAD + ">");
        for (int r = 1; r <= 8; r++) {
            p8.append("<action region=\"" + r + "\"><event code=\"KEYCODE_" + keys8[r - 1] + "\"/></action>");
        }
        String p48 = "<widget type=\"JOYSTICK\" mode=\"P4TO8\" marginLeft=\"300\" marginTop=\"150\" " + PAD + ">"
                + "<action region=\"1\"><event code=\"KEYCODE_UP\"/></action>"
                + "<action region=\"3\"><event code=\"KEYCODE_RIGHT\"/></action>"
                + "<action region=\"5\"><event code=\"KEYCODE_DOWN\"/></action>"
                + "<action region=\"7\"><event code=\"KEYCODE_LEFT\"/></action></widget>";
        // The eight-way builder leaves its widget element open, so it is closed here before the
        // second joystick is appended; index 0 is the eight-way pad and 1 the four-to-eight pad.
        List<View> w = openUserProfile(p8 + "</widget>" + p48);

        // eight ways: up-right is a key of its own, repeated while held there
        long t = down(w.get(0), 80, 80);
        // This is +40 x and -40 y from the centre, the up-right diagonal.
        move(w.get(0), t, 120, 40);
        assertEquals(list("down " + KeyEvent.KEYCODE_E), keys());
        Thread.sleep(250);
        // Moving straight to the opposite diagonal (-40,+40) releases E and presses Z, after the
        // repeats collected while E was held.
        move(w.get(0), t, 40, 120);
        List<String> sent = keys();
        assertTrue(sent.toString(), sent.size() > 3);
        assertEquals(list("down " + KeyEvent.KEYCODE_E), sent.subList(0, 1));
        assertEquals(list("up " + KeyEvent.KEYCODE_E, "down " + KeyEvent.KEYCODE_Z), sent.subList(sent.size() - 2, sent.size()));
        up(w.get(0), t, 40, 120);
        assertEquals(list("up " + KeyEvent.KEYCODE_Z), keys());

        // four to eight: up-right holds up and right together
        t = down(w.get(1), 80, 80);
        move(w.get(1), t, 80, 20);
        assertEquals(list("down " + KeyEvent.KEYCODE_DPAD_UP), keys());
        // Right is added while up stays held, so only the new key is pressed.
        move(w.get(1), t, 120, 40);
        assertEquals(list("down " + KeyEvent.KEYCODE_DPAD_RIGHT), keys());
        up(w.get(1), t, 120, 40);
        List<String> released = keys();
        assertEquals(2, released.size());
        // Both keys are released, in an order the test leaves open.
        assertTrue(released.containsAll(list("up " + KeyEvent.KEYCODE_DPAD_UP, "up " + KeyEvent.KEYCODE_DPAD_RIGHT)));
    }

    @Test
    public void trackPointMovesThePointer() throws Exception {
        // Widget index 2 of the Keypad profile is its track point.
        List<View> w = open("profiles/win/Keypad.xml");
        // Keypad profile: keypad, scroll bar, track point (sensitivity 5: half the offset)
        View point = w.get(2);
        long t = down(point, 40, 40);
        move(point, t, 60, 30);
        up(point, t, 60, 30);
        // relative moves (138) with dx in the low and dy in the high half
        assertEquals(list("138 0 0", "138 " + ((-5 << 16) | 10) + " 0", "138 0 0"), mouseX());
    }

    @Test
    public void trackPointHoldsTheLeftButtonWhileMoving() throws Exception {
        List<View> w = openUserProfile("<widget type=\"TRACKPOINT\" width=\"80\" height=\"80\" marginLeft=\"0\" marginTop=\"200\""
                + " backgroundUp=\"csg_trackpoint_base\" foregroundUp=\"csg_trackpoint_red\" padRadius=\"40\" nubRadius=\"15\""
                + " nubMaxRadius=\"30\" touchRadius=\"40\" sensitivity=\"10\" tpmode=\"1\"/>");
        // The press is at (42,40), 2 right of the centre (40,40), so the first move carries dx 2;
        // with sensitivity 10 the later move at x 50 carries the full offset of 10.
        long t = down(w.get(0), 42, 40);
        move(w.get(0), t, 50, 40);
        up(w.get(0), t, 50, 40);
        // pressed with the first move, let go when the point springs back
        assertEquals(list("5 0 0", "138 2 0", "138 10 0", "138 0 0", "6 0 0"), mouseX());
    }

    @Test
    public void scrollBarTurnsTheWheel() throws Exception {
        List<View> w = open("profiles/win/Keypad.xml");
        View bar = w.get(1);
        float x = bar.getWidth() / 2f;
        // The thumb starts in the middle of the bar; it is then dragged to 30% and then 20% of its
        // height.
        long t = down(bar, x, bar.getHeight() / 2f);
        move(bar, t, x, bar.getHeight() * 0.3f);
        move(bar, t, x, bar.getHeight() * 0.2f);
        // pulled up from the middle: the wheel turns up
        int turned = wheel();
        assertTrue("wheel " + turned, turned > 0);
        up(bar, t, x, bar.getHeight() * 0.2f);
        // let go, it springs back to rest
        assertEquals(50, ((android.widget.SeekBar) bar.findViewById(R.id.seek_bar)).getProgress());
    }

    @Test
    public void scrollWheelTurnsTheWheel() throws Exception {
        List<View> w = open(null);
        View wheel = w.get(6);
        // drawn once, as on screen, before it is turned
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        // The drag runs downward, from y 30 through 60 to 90, in the wheel's horizontal middle.
        float x = wheel.getWidth() / 2f;
        long t = down(wheel, x, 30);
        move(wheel, t, x, 60);
        move(wheel, t, x, 90);
        up(wheel, t, x, 90);
        assertTrue(wheel() > 0);
    }

    @Test
    public void numericKeypadTypesAndSwitchesToArrows() throws Exception {
        open("profiles/win/Keypad.xml");
        // Keypad buttons are clicked directly, with no touch events.
        activity.findViewById(R.id.button_7).performClick();
        assertEquals(list("down " + KeyEvent.KEYCODE_NUMPAD_7, "up " + KeyEvent.KEYCODE_NUMPAD_7), keys());
        activity.findViewById(R.id.button_000).performClick();
        // Three zeros make three press and release pairs, six entries in total.
        assertEquals(6, keys().size());
        activity.findViewById(R.id.view_switch_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.number_lock).getVisibility());
        activity.findViewById(R.id.button_pan_left).performClick();
        assertEquals(list("down " + KeyEvent.KEYCODE_DPAD_LEFT, "up " + KeyEvent.KEYCODE_DPAD_LEFT), keys());
    }

    @Test
    public void switchingProfileLetsGoOfHeldKeys() throws Exception {
        List<View> w = openUserProfile(button(1, "Shift", "toggle=\"true\"", "KEYCODE_LEFT_SHIFT")
                + button(4, "Fire", "repeatMode=\"DOWN\" initialDelay=\"50\" repeatDelay=\"20\"", "KEYCODE_F"));
        // Index 0 is Shift, latched by one tap; index 1 is Fire, held down with no up, so it keeps
        // repeating after a 50 ms delay.
        touch(w.get(0), 30, 30);
        down(w.get(1), 30, 30);
        // Clears whatever the latch and the repeats sent so far, so the next read holds only what
        // closing sends.
        keys();
        // the overlay closed while the keys are held
        XpadScreen.tap(activity.findViewById(R.id.xpad_toolbar_exit));
        List<String> released = keys();
        // containsAll rather than equals, because repeats of F may also fall between the read and
        // the close.
        assertTrue(released.toString(), released.containsAll(
                list("up " + KeyEvent.KEYCODE_SHIFT_LEFT, "up " + KeyEvent.KEYCODE_F)));
        // After the close, waiting longer than the repeat delays shows that no repeat keeps
        // running.
        Thread.sleep(100);
        assertEquals(list(), keys());
    }
}
