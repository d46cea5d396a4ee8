package com.galsario.remote.xpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsario.remote.AppReset;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.player.StandInSession;
import com.galsario.remote.xpad.dialog.EditorHelpDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A session with a stand-in computer (DesktopActivity started as MainActivity starts it) whose
 * game-pad overlay is opened by the control panel's button. Test classes using it run with
 * ManagedDialogShadow (DesktopActivity's dialogs), on a 640x400 mdpi screen.
 */
public final class XpadScreen {

    private XpadScreen() {
    }

    /** The session screen up; the remote picture is not drawn. */
    public static ActivityController<DesktopActivity> session(String computer) throws Exception {
        AppReset.fresh();
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class,
                StandInSession.connect(computer)).setup();
        idle();
        return c;
    }

    /**
     * Taps the control icon, then "Game pad". The very first time only the introduction shows;
     * closing it opens the overlay. Returns when the profile's widgets are up.
     */
    public static void openOverlay(Activity a) throws Exception {
        a.findViewById(R.id.controlicon_control).performClick();
        idle();
        a.findViewById(R.id.controlpanel_xpad).performClick();
        StandInSession.until(() -> widgets(a).size() > 0 || ShadowDialog.getLatestDialog() instanceof EditorHelpDialog);
        Dialog intro = ShadowDialog.getLatestDialog();
        if (intro instanceof EditorHelpDialog) {
            intro.cancel();
        }
        StandInSession.until(() -> widgets(a).size() > 0);
    }

    /** The widget views of the current profile, in profile order. */
    public static List<View> widgets(Activity a) {
        List<View> list = new ArrayList<View>();
        ViewGroup c = a.findViewById(R.id.gamepad_widget_container);
        for (int i = 1; c != null && i < c.getChildCount(); i++) {
            list.add(c.getChildAt(i));
        }
        return list;
    }

    public static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.profile_name)).getText().toString();
    }

    /**
     * Writes a profile where an older version of the app kept its own ones; the overlay's first
     * opening moves it into the profile folder.
     */
    public static void oldProfile(Context c, String fileName, String xml) throws IOException {
        File f = new File(c.getDir("profiles", Context.MODE_PRIVATE), fileName);
        FileOutputStream out = new FileOutputStream(f);
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** A profile of 640x360 dp holding the given widget elements. */
    public static String profile(String title, String widgets) {
        return "<profile title=\"" + title + "\" version=\"3.0\" width=\"640\" height=\"360\">" + widgets
                + "</profile>";
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on (gesture timeouts, repeats posted to the main looper). */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * One finger at view-local points: down at the first, moves, up at the last. Like all touches
     * here, it goes to the window and through the views above v.
     */
    public static void touch(View v, float... xy) {
        long t = down(v, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            move(v, t, xy[i], xy[i + 1]);
        }
        up(v, t, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** A finger put down at a view-local point; returns the down time for move/up. */
    public static long down(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(v, t, MotionEvent.ACTION_DOWN, x, y);
        return t;
    }

    public static void move(View v, long down, float x, float y) {
        send(v, down, MotionEvent.ACTION_MOVE, x, y);
    }

    public static void up(View v, long down, float x, float y) {
        send(v, down, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(View v, long down, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap at the centre of a view whose touches go through a gesture detector. */
    public static void tap(View v) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = down(v, x, y);
        up(v, t, x, y);
        wait(400);
    }
}
