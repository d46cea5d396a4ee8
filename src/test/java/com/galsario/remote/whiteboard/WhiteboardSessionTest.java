/*
 * Runs the whiteboard overlay of DesktopActivity end to end under Robolectric, on a landscape mdpi
 * tablet where 1 dp is 1 pixel, so touch coordinates fall within a 1280 by 800 screen. setUp
 * writes five computers to a properties file and loads them into Engine. Each test starts a
 * session against one computer, usually opens the whiteboard through the control panel, then acts
 * through clicks, touch and drag events and commands pushed from the remote. Assertions read what
 * the computer received (session commands as "pluginId msgType wparam lparam", their payloads,
 * mouse codes) alongside views, popups, dialogs, preferences and engine options. The helpers share
 * controller, activity and pc, so startSession must come first, and a second session in one test
 * is preceded by endSession and loadComputers.
 */
package com.galsario.remote.whiteboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsario.remote.AppReset;
import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.whiteboard.dialog.ConnectionProgressDialog;
import com.galsario.remote.whiteboard.dialog.WbHelpDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.engine.Engine;
import stubs.engine.RemoteComputer;

/**
 * The whiteboard in a session with a stand-in computer: DesktopActivity started as MainActivity
 * starts it, the whiteboard opened by the control panel's button, the remote plugin played by
 * the engine stand-in. A tablet, where the whiteboard takes touch input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardSessionTest {
    /**
     * JUnit deletes this folder and the properties file in it after every test, so each test
     * writes its computers afresh.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so that loadComputers can read the same file again when a test ends one session and
     * starts another.
     */
    private File computers;
    /**
     * Null while no session is running; endSession checks it, so tearDown also works after a test
     * that has already ended its session.
     */
    private ActivityController<DesktopActivity> controller;
    /**
     * Reassigned after controller.recreate(), because recreation builds a new activity instance
     * and view() must look up views in that one.
     */
    private DesktopActivity activity;
    /**
     * Set by startSession; commands(), res() and mouseCodes() read this computer's inputs, so they
     * only make sense once a session has started.
     */
    private RemoteComputer pc;

    @Before
    public void setUp() throws Exception {
        AppReset.fresh();
        // Computers whose plugin gives each answer; "mac" is not a Windows streamer (type 5). All
        // but "nolicense" are licensed for the whiteboard here.
        computers = tmp.newFile("computers.properties");
        // Every computer gets five keys under "computer.<name>.", plus one "computers" line
        // listing the names in order.
        Writer w = new FileWriter(computers);
        w.write("computers=wb,mac,noauth,nolicense,norun\n");
        // Each row is {name, os, whiteboard}; the third column is written as the whiteboard key
        // and is empty for "wb", "mac" and "nolicense", which differ only in os or licence.
        String[][] pcs = { { "wb", "windows", "" }, { "mac", "mac", "" }, { "noauth", "windows", "no-auth" },
                { "nolicense", "windows", "" }, { "norun", "windows", "no-run" } };
        for (int i = 0; i < pcs.length; i++) {
            String k = "computer." + pcs[i][0] + ".";
            // The index keeps uids and ports distinct: "wb" at index 0 ends its uid in 100 and
            // gets port 6800, and "norun" at index 4 ends in 104 and gets port 6804.
            w.write(k + "uid=b0ad0000000000000000000000000" + (100 + i) + "\n" + k + "port=" + (6800 + i) + "\n"
                    + k + "os=" + pcs[i][1] + "\n" + k + "version=2.3.0.12\n" + k + "whiteboard=" + pcs[i][2] + "\n");
        }
        // The writer must be closed before Engine.load reads the file, because FileWriter buffers
        // and unflushed keys would be missing.
        w.close();
        loadComputers();
    }

    /**
     * Loads the file and grants the whiteboard licence to four computers, leaving out "nolicense"
     * so its refusal can be tested; it is called again after each endSession that is followed by a
     * new session.
     */
    private void loadComputers() throws Exception {
        Engine.load(computers);
        for (String licensed : new String[] { "wb", "mac", "noauth", "norun" }) {
            Engine.computer(licensed).grantWhiteboardLicence();
        }
    }

    @After
    public void tearDown() {
        // Runs after failing tests too, so a session left open by a failed assertion is shut down
        // before the next test.
        endSession();
    }

    /** Connects as MainActivity does, then nativeSessionStart and DesktopActivity with its extras. */
    private void startSession(String computer) {
        // Mirrors the connect step: the native connect must return 0, and the name and server type
        // it reports are copied into the bean before the activity is started.
        pc = Engine.computer(computer);
        ServerBean bean = new ServerBean();
        bean.setUid(pc.uid);
        bean.setIp(pc.address);
        bean.setPort(pc.port);
        ServerInfoBean info = new ServerInfoBean();
        assertEquals(0, JNILib.nativeConnectToServer(bean, false, info));
        bean.setName(pc.name);
        // Copies the type the connection reported (5 for the "mac" computer) into the bean that
        // DesktopActivity receives.
        bean.macServerType = info.getType();
        Bundle bundle = new Bundle();
        bundle.putString("server_name", bean.getName());
        // Both beans go in under their classes' canonical names, next to the name under
        // "server_name".
        bundle.putSerializable(ServerInfoBean.class.getCanonicalName(), info);
        bundle.putSerializable(ServerBean.class.getCanonicalName(), bean);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesktopActivity.class);
        intent.putExtras(bundle);
        // The native session is started before the activity is built, as the javadoc above
        // describes.
        JNILib.nativeSessionStart();
        // setup() takes the activity through create, start, resume and making it visible, so views
        // can be clicked as soon as this returns.
        controller = Robolectric.buildActivity(DesktopActivity.class, intent).setup();
        activity = controller.get();
        // Runs work the activity posted to the main looper while starting.
        idle();
    }

    private void endSession() {
        if (controller != null) {
            // Takes the activity down in lifecycle order; nulling the controller makes a second
            // call, such as tearDown after an explicit endSession, skip this step.
            controller.pause().stop().destroy();
            controller = null;
        }
        // Engine is reset after the activity is gone, so nothing in the destroyed session sends to
        // it afterwards.
        Engine.reset();
    }

    /**
     * Taps the control icon, then the panel's whiteboard button, and waits for the plugin: the
     * pen is chosen as the toolbar shows and again as the remote enters annotation.
     */
    private void openWhiteboard() throws Exception {
        click(R.id.controlicon_control);
        click(R.id.controlpanel_whiteboard);
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly two "16 1 1 0" commands, one for each time the pen is chosen,
                // besides the toolbar being shown.
                return view(R.id.wb_toolbar).isShown() && Collections.frequency(commands(), "16 1 1 0") == 2;
            }
        });
        // Clearing the inputs here lets tests expect commands() to start with their own first
        // action, so res(0) is the payload of that action's command.
        pc.clearInputs();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also fails on a button
        // that has none.
        assertTrue(view(id).performClick());
        idle();
    }

    /** The drawable resource a toolbar button shows. */
    private int icon(int id) {
        // The Robolectric shadow reports the resource id the drawable was inflated from, which
        // lets tests compare against R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static PopupWindow popup() {
        // The application shadow returns the most recently shown popup, so callers must open a
        // menu before asking for it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void idle() {
        // Runs all main-looper tasks due now without advancing the looper clock; delayed tasks
        // need idleFor, as in the eraser test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the plugin answers on the command thread). */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Real wall-clock time is used because the plugin's answers arrive on another thread while
        // the looper clock stands still; the wait gives up after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping 10 ms between checks gives the command thread time to deliver before the
            // looper is idled again.
            Thread.sleep(10);
        }
    }

    /** The remote sends a whiteboard command (16,1); the app takes it in on its command thread. */
    private static void push(int wparam, int lparam, int... res) {
        // Each value is cut to a byte, and an empty list sends a null payload rather than an empty
        // one; push(17, 0, 0, 1, 0) sends wparam 17, lparam 0 and bytes {0, 1, 0}.
        byte[] bytes = new byte[res.length];
        for (int i = 0; i < res.length; i++) {
            bytes[i] = (byte) res[i];
        }
        Engine.pushCommand(16, 1, wparam, lparam, res.length == 0 ? null : bytes);
    }

    /** Waits until the view is shown or hidden. */
    private void awaitShown(final int id, final boolean shown) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return view(id).isShown() == shown;
            }
        });
    }

    /** The session commands (pluginId msgType wparam lparam) the computer got, in order. */
    private List<String> commands() {
        List<String> out = new ArrayList<String>();
        for (RemoteComputer.Input i : pc.inputs("cmd")) {
            // The first four arguments of each "cmd" input are joined with single spaces, giving
            // strings such as "16 1 1 0".
            out.add(i.args[0] + " " + i.args[1] + " " + i.args[2] + " " + i.args[3]);
        }
        return out;
    }

    private byte[] res(int index) {
        // Indexes the same "cmd" list as commands(), so res(i) is the payload of
        // commands().get(i).
        return pc.inputs("cmd").get(index).bytes;
    }

    /** Mouse event codes the computer got (5 down, 6 up, 10 move). */
    private List<Long> mouseCodes() {
        List<Long> out = new ArrayList<Long>();
        // Only the first argument of each "mouseX" input, the event code, is kept.
        for (RemoteComputer.Input i : pc.inputs("mouseX")) {
            out.add(i.args[0]);
        }
        return out;
    }

    /** A one-finger stroke on the screen, through the activity's window. */
    private void stroke(float x0, float y0, float x1, float y1) {
        // One down, four moves at quarter steps and one up, 10 ms apart; stroke(200, 400, 600,
        // 400) moves through x 300, 400, 500 and 600, so it crosses the pixel at (400, 400).
        long t = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        // No idle follows the up event, so callers idle or wait before looking at effects that
        // were posted.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Two fingers spreading apart from 2 * from to 2 * to pixels, through the activity's window. */
    private void pinch(float cx, float cy, float from, float to) {
        // pinch(640, 400, 100, 200) starts the fingers at x 540 and 740, 200 pixels apart, and
        // ends them at 440 and 840, 400 apart.
        twoFingers(new float[] { cx - from, cy, cx + from, cy }, new float[] { cx - to, cy, cx + to, cy });
    }

    /** Two fingers moving together by (dx, dy). */
    private void swipe(float dx, float dy) {
        // Both fingers start at y 400, at x 540 and 740, and move by the same offset, so swipe(0,
        // -150) ends them at y 250.
        twoFingers(new float[] { 540, 400, 740, 400 }, new float[] { 540 + dx, 400 + dy, 740 + dx, 400 + dy });
    }

    /** Two fingers from {x0, y0, x1, y1} to end, in four moves, through the activity's window. */
    private void twoFingers(float[] start, float[] end) {
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Plain DOWN and UP carry one pointer and read only the first x, y pair of the array; the
        // events between them carry both.
        decor.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, start));
        decor.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | second, 2, start));
        for (int i = 1; i <= 4; i++) {
            float[] at = new float[4];
            for (int k = 0; k < 4; k++) {
                // For i from 1 to 4 each coordinate moves a quarter of the way further, reaching
                // end exactly at i = 4.
                at[k] = start[k] + (end[k] - start[k]) * i / 4;
            }
            decor.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 2, at));
        }
        decor.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | second, 2, end));
        decor.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, 1, end));
        idle();
    }

    /**
     * Pointers get ids 0 and 1, finger tool type and pressure and size 1; the down time is the
     * gesture's start and the event time is the current uptime.
     */
    private static MotionEvent fingers(long t, int action, int count, float[] xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the coordinates are meta state, button state, x and y precision,
        // device id, edge flags, source and flags; the touchscreen source makes the event count as
        // touch input.
        return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** What the whiteboard's canvas shows. */
    private Bitmap canvasPicture() {
        View canvas = view(R.id.wb_canvas);
        // Draws the view into a bitmap of its own size; with native graphics mode the pixels are
        // really drawn, so getPixel returns drawn colours.
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(b));
        return b;
    }

    @Test
    public void controlPanelButtonOpensWhiteboardThroughPluginHandshake() throws Exception {
        startSession("wb");
        click(R.id.controlicon_control);
        click(R.id.controlpanel_whiteboard);
        // Only the toolbar is awaited here, unlike openWhiteboard, so the commands are checked as
        // they stand when it first shows.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.wb_toolbar).isShown();
            }
        });

        // CHECK_AUTH, DO_RUN, annotation on and the auto-clear setting, as the plugin answered
        assertEquals(Arrays.asList("0 21 0 1", "0 21 1 1", "16 1 0 0", "16 1 2 1"), commands().subList(0, 4));
        // Arrays.copyOf pads a payload shorter than ten bytes with zeros, so only the first ten
        // bytes, padded if needed, are compared.
        assertArrayEquals(new byte[] { 0, 0, 0x20, 0, 0x20, 0x0E, 2, 0, 0, 0 }, Arrays.copyOf(res(0), 10));
        // res(2) is the payload of "16 1 0 0"; its first byte is 1 on opening here and 0 on exit
        // in the next test.
        assertEquals(1, res(2)[0]);
        // The progress dialog came and went; the help pops up on first use only
        Dialog progress = null;
        // Keeps the last ConnectionProgressDialog among all dialogs shown, because the help dialog
        // is shown later and is the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConnectionProgressDialog) {
                progress = d;
            }
        }
        assertNotNull(progress);
        assertFalse(progress.isShowing());
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof WbHelpDialog && help.isShowing());
        // After the automatic showing, the help is no longer due to pop up by itself.
        assertFalse(WbHelpDialog.isAutoPopup(activity));
        // its eight pages lead to the start
        for (int i = 0; i < 8; i++) {
            // Eight clicks on "next" are expected to close the dialog, as the assertion below
            // checks.
            help.findViewById(R.id.wb_help_next).performClick();
        }
        assertFalse(help.isShowing());
        // The session is in whiteboard mode: its controls hidden, the stream running
        assertTrue(view(R.id.wb_canvas).isShown());
        assertFalse(view(R.id.controlicon_control).isShown());
        assertEquals(Integer.valueOf(0), Engine.option(11));
    }

    @Test
    public void exitReturnsToThePlainSession() throws Exception {
        startSession("wb");
        openWhiteboard();
        click(R.id.wb_toolbar_exit);

        assertEquals(Arrays.asList("16 1 0 0"), commands());
        assertEquals(0, res(0)[0]);
        // Integer 0 rather than null shows that options 14 and 15 were written on exit; the "wb"
        // case of the capture test expects 14 to stay null.
        assertEquals(Integer.valueOf(0), Engine.option(14));
        assertEquals(Integer.valueOf(0), Engine.option(15));
        assertFalse(view(R.id.wb_canvas).isShown());
        assertTrue(view(R.id.controlicon_control).isShown());

        // and the button opens it again
        openWhiteboard();
        assertTrue(view(R.id.wb_toolbar).isShown());
    }

    @Test
    public void pluginRefusalsShowWhyAndLeaveThePlainSession() throws Exception {
        // Each computer is paired with the alert text its refusal should show, read from resources
        // so the check follows the current locale.
        String[][] cases = { { "nolicense", text(R.string.wb_streamer_no_work_now_text) },
                { "noauth", text(R.string.wb_streamer_not_support_text) },
                { "norun", text(R.string.wb_streamer_no_response_text) } };
        for (String[] c : cases) {
            startSession(c[0]);
            click(R.id.controlicon_control);
            click(R.id.controlpanel_whiteboard);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                    return d != null && d.isShowing();
                }
            });
            // The computer's name is the failure message, so a mismatch tells which case failed.
            assertEquals(c[0], c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(view(R.id.wb_canvas).isShown());
            assertTrue(view(R.id.controlicon_control).isShown());
            // Dismissed so the next pass's wait cannot be satisfied by this still-showing dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // The session is ended and the computers reloaded by hand because tearDown runs only
            // once, after the whole loop.
            endSession();
            loadComputers();
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void penStrokeClosesItsMenuSendsTheColourAndShowsAPreview() throws Exception {
        startSession("wb");
        openWhiteboard();
        click(R.id.wb_toolbar_pen);
        PopupWindow menu = popup();
        assertTrue(menu.isShowing());
        // The colour is picked while the menu is open; the stroke below must close it.
        menu.getContentView().findViewById(R.id.wb_color_blue).performClick();

        stroke(200, 400, 600, 400);

        assertFalse(menu.isShowing());
        assertEquals(R.drawable.wb_toolbar_pen_blue_selector, icon(R.id.wb_toolbar_pen));
        assertEquals(Arrays.asList("16 1 1 0"), commands());
        // The four payload bytes at offsets 6 to 9 are the same values, in the same order, as the
        // ARGB colour the canvas shows at (400, 400).
        assertArrayEquals(new byte[] { (byte) 0xFF, 0x1E, (byte) 0x88, (byte) 0xE5 }, Arrays.copyOfRange(res(0), 6, 10));
        // One down (5), four moves (10) and one up (6), matching the six events stroke() sends.
        assertEquals(Arrays.asList(5L, 10L, 10L, 10L, 10L, 6L), mouseCodes());
        assertEquals(0xFF1E88E5, canvasPicture().getPixel(400, 400));
        // the preview clears a second after the pen lifts
        until(new Callable<Boolean>() {
            public Boolean call() {
                return canvasPicture().getPixel(400, 400) != 0xFF1E88E5;
            }
        });
    }

    @Test
    public void followsTheRemotesModeSwitches() throws Exception {
        startSession("wb");
        openWhiteboard();
        // spotlight and message box on the remote: the overlay steps aside, then comes back
        push(0, 3, 1);
        // A pushed lparam 3 with byte 1 hides the toolbar and byte 0 brings it back; lparam 5
        // behaves the same way.
        awaitShown(R.id.wb_toolbar, false);
        push(0, 3, 0);
        awaitShown(R.id.wb_toolbar, true);
        push(0, 5, 1);
        awaitShown(R.id.wb_toolbar, false);
        push(0, 5, 0);
        awaitShown(R.id.wb_toolbar, true);
        // flipchart: its list switch and the page buttons
        push(0, 1, 1, 0);
        awaitShown(R.id.wb_flipchart_list_switch, true);
        assertTrue(view(R.id.wb_nav_widget).isShown());
        // gallery in edit: close and save in place of flipchart and snapshot
        push(0, 2, 1, 1, 2);
        awaitShown(R.id.wb_toolbar_save_gallery_edit, true);
        assertFalse(view(R.id.wb_toolbar_snapshot).isShown());
        assertFalse(view(R.id.wb_flipchart_list_switch).isShown());
        // read-only gallery: its own toolbar alone
        push(0, 2, 1, 1, 3);
        awaitShown(R.id.wb_gallery_readonly_toolbar, true);
        assertFalse(view(R.id.wb_toolbar).isShown());
    }

    @Test
    public void highlighterShapesStampsAndTextSendTheirTool() throws Exception {
        startSession("wb");
        openWhiteboard();
        click(R.id.wb_toolbar_highlighter);
        // The second click on the selected highlighter sends nothing more: only one "16 1 1 1" is
        // expected below.
        click(R.id.wb_toolbar_highlighter);
        // a dashed rectangle
        click(R.id.wb_toolbar_shape);
        View menu = popup().getContentView();
        menu.findViewById(R.id.wb_menu_shape_indicator_rect).performClick();
        menu.findViewById(R.id.wb_menu_shape_tab_rect).findViewById(R.id.wb_line_dashed).performClick();
        // The shape button both opens and closes its menu, so each choice is framed by two clicks.
        click(R.id.wb_toolbar_shape);
        // a star stamp
        click(R.id.wb_toolbar_shape);
        // The content view taken at the first opening is used again for the stamp choice, so the
        // menu's views are the same on reopening.
        menu.findViewById(R.id.wb_menu_shape_indicator_icon).performClick();
        menu.findViewById(R.id.wb_stamp_star).performClick();
        click(R.id.wb_toolbar_shape);
        // text brings up the keyboard with its menu
        click(R.id.wb_toolbar_text);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        click(R.id.wb_toolbar_text);

        assertEquals(Arrays.asList("16 1 1 1", "16 1 1 3", "16 1 1 6", "16 1 1 5"), commands());
        // res(1) belongs to "16 1 1 3", the shape choice; its third byte is 1 after the dashed
        // line was picked.
        assertEquals(1, res(1)[2]);
        // The stamp payload's first byte is the ordinal of the star in StampSubtype.
        assertEquals(WBCommands.StampSubtype.DRAW_SUBTYPE_STAMP_STAR.ordinal(), res(2)[0]);
        assertEquals(R.drawable.wb_shape_icon_star_selector, icon(R.id.wb_toolbar_shape));
        // a tap on the canvas with the text tool reaches the remote and asks for the keyboard again
        imm.hideSoftInputFromWindow(view(R.id.wb_canvas).getWindowToken(), 0);
        // A stroke with equal start and end is a tap: down, four moves on the spot, up.
        stroke(300, 400, 300, 400);
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(mouseCodes().contains(6L));
    }

    @Test
    public void eraserTapOpensItsMenuEraseAllAndLongPressClearAll() throws Exception {
        startSession("wb");
        openWhiteboard();
        View eraser = view(R.id.wb_toolbar_eraser);
        touch(eraser, MotionEvent.ACTION_DOWN);
        touch(eraser, MotionEvent.ACTION_UP);
        // idleFor advances the looper clock by 500 ms, so tasks the tap posted with a delay run
        // before the menu is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow menu = popup();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.wb_menu_eraser_all).performClick();
        touch(eraser, MotionEvent.ACTION_DOWN);
        touch(eraser, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A tap while the menu is open closes it.
        assertFalse(menu.isShowing());
        // a long press clears everything
        touch(eraser, MotionEvent.ACTION_DOWN);
        // Holding the finger down for 1000 ms of looper time makes a long press; it sends the same
        // "16 1 19 1" as the menu's erase-all item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(eraser, MotionEvent.ACTION_UP);

        assertEquals(Arrays.asList("16 1 19 1", "16 1 1 2", "16 1 19 1"), commands());
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Touches at (10, 10) in the view's own coordinates, sent to the view directly rather than
        // through the window.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
        idle();
    }

    @Test
    public void laserUndoAndRedoFollowTheRemote() throws Exception {
        startSession("wb");
        openWhiteboard();
        click(R.id.wb_toolbar_laser);
        click(R.id.wb_toolbar_undo);
        click(R.id.wb_toolbar_redo);
        assertEquals(Arrays.asList("16 1 1 9", "16 1 17 1", "16 1 17 2"), commands());

        // the remote says what can be undone and redone
        push(17, 0, 0, 0, 1, 0);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !view(R.id.wb_toolbar_undo).isEnabled() && view(R.id.wb_toolbar_redo).isEnabled();
            }
        });
    }

    @Test
    public void flipchartAndItsPages() throws Exception {
        startSession("wb");
        openWhiteboard();
        click(R.id.wb_toolbar_flipchart);
        // the remote opens the flipchart: list switch and page buttons, the pen chosen again
        awaitShown(R.id.wb_flipchart_list_switch, true);
        click(R.id.wb_nav_pre_page);
        click(R.id.wb_nav_next_page);
        // the page buttons hide and show locally
        click(R.id.wb_toolbar_pageNavigation);
        assertFalse(view(R.id.wb_nav_widget).isShown());
        // the flipchart list runs on the remote; the toolbar steps aside
        click(R.id.wb_flipchart_list_switch);
        awaitShown(R.id.wb_toolbar, false);

        assertEquals(Arrays.asList("16 1 0 1", "16 1 1 0", "16 1 16 2", "16 1 16 3", "16 1 0 1", "16 1 1 0"),
                commands());
        // res(0) and res(4) both belong to "16 1 0 1"; the first sends {1, 0} when the flipchart
        // opens and the list switch sends {1, 1}.
        assertArrayEquals(new byte[] { 1, 0 }, Arrays.copyOf(res(0), 2));
        assertArrayEquals(new byte[] { 1, 1 }, Arrays.copyOf(res(4), 2));
    }

    @Test
    public void galleryEditAndSnapshot() throws Exception {
        startSession("wb");
        openWhiteboard();
        click(R.id.wb_toolbar_gallery);
        awaitShown(R.id.wb_toolbar, false);
        // editing a gallery page: save and close
        push(0, 2, 1, 1, 2);
        awaitShown(R.id.wb_toolbar_save_gallery_edit, true);
        click(R.id.wb_toolbar_save_gallery_edit);
        click(R.id.wb_toolbar_close_gallery_edit);
        // a read-only page: snapshot (the canvas flashes white) and leave
        push(0, 2, 1, 1, 3);
        awaitShown(R.id.wb_gallery_readonly_toolbar, true);
        assertTrue(view(R.id.wb_gallery_readonly_snapshot).performClick());
        // Checked straight after performClick, with no idle, so the brief white background at
        // alpha 153 is caught before it is taken away.
        assertEquals(Color.argb(153, 255, 255, 255), ((ColorDrawable) view(R.id.wb_canvas).getBackground()).getColor());
        click(R.id.wb_gallery_readonly_exit);

        assertEquals(Arrays.asList("16 1 0 2", "16 1 1 0", "16 1 18 2", "16 1 0 2", "16 1 18 1", "16 1 0 2"),
                commands());
        assertArrayEquals(new byte[] { 1, 0 }, Arrays.copyOf(res(0), 2));
        // res(3) is the "16 1 0 2" that follows saving; it carries {0, 1}, where the opening one
        // carried {1, 0}.
        assertArrayEquals(new byte[] { 0, 1 }, Arrays.copyOf(res(3), 2));
    }

    @Test
    public void screenEffectsMaskAndSpotlight() throws Exception {
        startSession("wb");
        openWhiteboard();
        click(R.id.wb_toolbar_screenEffect);
        popup().getContentView().findViewById(R.id.wb_tool_se_mask).performClick();
        // the remote covers the screen; the overlay steps aside until it ends
        awaitShown(R.id.wb_toolbar, false);
        push(0, 4, 0);
        awaitShown(R.id.wb_toolbar, true);
        click(R.id.wb_toolbar_screenEffect);
        popup().getContentView().findViewById(R.id.wb_tool_se_spotlight).performClick();
        awaitShown(R.id.wb_toolbar, false);
        assertFalse(popup().isShowing());
        // a pinch sizes the spotlight on the remote: start, moves by the finger distance, end
        pinch(640, 400, 100, 200);

        assertEquals(Arrays.asList("16 1 0 4", "16 1 1 0", "16 1 0 3", "16 1 61435 0"), commands().subList(0, 4));
        // The pinch is framed by wparam 61435 with lparam 0 first and lparam 2 last, with lparam 1
        // for each move between.
        assertEquals("16 1 61435 2", commands().get(commands().size() - 1));
        assertEquals(1, res(0)[0]);
        assertEquals(1, res(2)[0]);
        byte[] move = res(4);
        assertEquals("16 1 61435 1", commands().get(4));
        // The first two bytes read as an unsigned little-endian number, so bytes {0x2C, 0x01} give
        // 300; the first move must carry a value above zero.
        assertTrue((move[0] & 0xff | (move[1] & 0xff) << 8) > 0);
    }

    @Test
    public void settingsPopupSwitchesAndHelp() throws Exception {
        startSession("wb");
        openWhiteboard();
        // Closes the help that popped up on first use, so the later getLatestDialog is the help
        // opened from the settings.
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.wb_toolbar_setting);
        View menu = popup().getContentView();
        ((CheckBox) menu.findViewById(R.id.wb_setting_autoclear_switch)).performClick();
        ((CheckBox) menu.findViewById(R.id.wb_setting_gestrue_switch)).performClick();
        // Only the auto-clear switch sends a command; the gesture switch is stored locally, as the
        // two preference checks show.
        assertEquals(Arrays.asList("16 1 2 0"), commands());
        assertFalse(AppConfig.getPreferences(activity).getBoolean("auto_clear_switch", true));
        assertFalse(AppConfig.getPreferences(activity).getBoolean("ISGESTUREON", true));

        menu.findViewById(R.id.wb_setting_help_button).performClick();
        idle();
        assertFalse(popup().isShowing());
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof WbHelpDialog && help.isShowing());
        // Opened from the settings, the help shows its close button.
        assertEquals(View.VISIBLE, help.findViewById(R.id.wb_help_close).getVisibility());
    }

    @Test
    public void toolbarMinimizesMovesAndComesBack() throws Exception {
        startSession("wb");
        openWhiteboard();
        click(R.id.wb_toolbar_minimize);
        assertTrue(view(R.id.wb_minimized_toolbar).isShown());
        assertFalse(view(R.id.wb_toolbar).isShown());
        // the last-picked icon brings back the pen's menu
        click(R.id.wb_minimizedToolbar_lastPicked);
        assertTrue(popup().isShowing());
        // dragged to the right half: the position is kept
        View root = (View) view(R.id.wb_canvas).getParent();
        assertTrue(view(R.id.wb_minimized_toolbar).performLongClick());
        // The drag starts at x 900 and ends at x 1000 of 1280, so the stored position is a
        // fraction of the width, expected above 0.6.
        root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 900));
        assertFalse(popup().isShowing());
        root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, 1000));
        root.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 1000));
        float position = activity.getSharedPreferences("paint_state_share_file", Context.MODE_PRIVATE)
                .getFloat("last_position", 0);
        assertTrue(String.valueOf(position), position > 0.6f && position <= 1f);
        // turned upright, the bar keeps its place in the narrower width
        View bar = view(R.id.wb_minimized_toolbar);
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // In portrait the width is 800 pixels, so the left margin is position times the room left
        // beside the bar: 0.75 with a 100-pixel bar gives 525.
        assertEquals((int) (position * (800 - bar.getWidth())), ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).leftMargin);

        click(R.id.wb_minimizedToolbar_maximize);
        assertTrue(view(R.id.wb_toolbar).isShown());
        assertFalse(view(R.id.wb_minimized_toolbar).isShown());
        // Maximizing sends one "16 1 1 0", the pen as the last-picked tool.
        assertEquals(Arrays.asList("16 1 1 0"), commands());
    }

    private static DragEvent drag(int action, float x) {
        // Only action and x vary; y is 20, the other values are zero or null, and the result flag
        // is true.
        return DragEvent.obtain(action, x, 20, 0, 0, 0, null, null, null, null, null, true);
    }

    @Test
    public void remoteGatesMouseAndKeyboardCaptureExceptOnWindows() throws Exception {
        startSession("wb");
        openWhiteboard();
        // The undo-state push is awaited so that the 61437 push before it has been handled when
        // option 14 is found still null.
        push(61437, 1);
        push(17, 0, 0, 0, 0, 0);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !view(R.id.wb_toolbar_undo).isEnabled();
            }
        });
        assertEquals(null, Engine.option(14));
        endSession();
        loadComputers();

        startSession("mac");
        openWhiteboard();
        push(61437, 1);
        // With the "mac" computer both pushes set options 14 and 15 to 1, and leaving the
        // whiteboard sets both back to 0.
        push(61438, 1);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(1).equals(Engine.option(14)) && Integer.valueOf(1).equals(Engine.option(15));
            }
        });
        click(R.id.wb_toolbar_exit);
        assertEquals(Integer.valueOf(0), Engine.option(14));
        assertEquals(Integer.valueOf(0), Engine.option(15));
    }

    @Test
    public void snapshotFromTheRemoteIsSharedByEmail() throws Exception {
        startSession("wb");
        openWhiteboard();
        // Data is pushed rather than a command; the app answers by starting a send intent with the
        // picture as its stream.
        Engine.pushData(16, 1, 0, 0, new byte[] { 1 });
        until(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity looks without consuming, so getNextStartedActivity below
                // still returns the intent.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Whiteboard Attachment", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void whiteboardSurvivesRecreation() throws Exception {
        startSession("wb");
        click(R.id.controlicon_control);
        // The scroll control is turned on before opening, so the exit at the end can show it is
        // given back.
        click(R.id.controlpanel_scroll);
        openWhiteboard();
        push(0, 1, 1, 0);
        awaitShown(R.id.wb_flipchart_list_switch, true);
        push(17, 0, 0, 0, 1, 0);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !view(R.id.wb_toolbar_undo).isEnabled();
            }
        });
        click(R.id.wb_toolbar_text);
        click(R.id.wb_toolbar_text);

        // Inputs are cleared so that commands() afterwards holds only what recreation and later
        // actions send.
        pc.clearInputs();
        controller.recreate();
        activity = controller.get();
        idle();

        assertTrue(view(R.id.wb_toolbar).isShown());
        assertTrue(view(R.id.wb_flipchart_list_switch).isShown());
        assertFalse(view(R.id.wb_toolbar_undo).isEnabled());
        assertTrue(view(R.id.wb_toolbar_redo).isEnabled());
        assertFalse(view(R.id.controlicon_control).isShown());
        // the text tool is remembered and chosen again
        assertTrue(view(R.id.wb_toolbar_text).isSelected());
        // The restored text tool is sent to the remote again after recreation.
        assertTrue(commands().contains("16 1 1 5"));
        // commands still go both ways
        click(R.id.wb_toolbar_redo);
        assertEquals("16 1 17 2", commands().get(commands().size() - 1));
        push(17, 0, 1, 0, 0, 0);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.wb_toolbar_undo).isEnabled();
            }
        });
        // closed, it gives back the scroll bar that was on before it
        click(R.id.wb_toolbar_exit);
        // The scroll control, on before the whiteboard opened, is selected again once it closes.
        assertTrue(view(R.id.controlpanel_scroll).isSelected());
    }

    @Test
    public void overlayHiddenByTheRemoteStaysHiddenAfterRecreation() throws Exception {
        startSession("wb");
        openWhiteboard();
        // the remote's gallery without its toolbar: canvas and toolbars all hidden
        push(0, 2, 1, 0, 0);
        awaitShown(R.id.wb_toolbar, false);
        assertFalse(view(R.id.wb_canvas).isShown());

        controller.recreate();
        activity = controller.get();
        idle();

        assertFalse(view(R.id.wb_canvas).isShown());
        assertFalse(view(R.id.wb_toolbar).isShown());
    }

    @Test
    public void remoteRefusingAnnotationClosesTheWhiteboard() throws Exception {
        startSession("wb");
        openWhiteboard();
        // an annotation acknowledgement with the state off: the streamer cannot run it
        push(0x8000, 0, 0, 0, 1, 0);
        awaitShown(R.id.wb_canvas, false);
        assertTrue(view(R.id.controlicon_control).isShown());
        assertEquals(Arrays.asList("16 1 0 0"), commands());
        assertEquals(0, res(0)[0]);
    }

    @Test
    public void twoFingerSwipesMinimizeAndTurnPagesWhileGesturesAreOn() throws Exception {
        startSession("wb");
        openWhiteboard();
        swipe(0, -150);
        assertTrue(view(R.id.wb_minimized_toolbar).isShown());
        swipe(0, 150);
        assertTrue(view(R.id.wb_toolbar).isShown());
        // right: next page, left: previous page
        swipe(150, 0);
        // A swipe may send several page commands, so the set checks that right swipes send only
        // "16 1 16 3".
        assertEquals(Collections.singleton("16 1 16 3"), new HashSet<String>(pageCommands()));
        swipe(-150, 0);
        int pages = pageCommands().size();
        assertEquals("16 1 16 2", pageCommands().get(pages - 1));

        // with gestures switched off in the settings, swipes do nothing
        click(R.id.wb_toolbar_setting);
        popup().getContentView().findViewById(R.id.wb_setting_gestrue_switch).performClick();
        click(R.id.wb_toolbar_setting);
        swipe(0, -150);
        swipe(150, 0);
        assertTrue(view(R.id.wb_toolbar).isShown());
        // With gestures off, neither swipe minimizes the toolbar nor adds a page command.
        assertEquals(pages, pageCommands().size());
    }

    private List<String> pageCommands() {
        List<String> out = new ArrayList<String>();
        for (String c : commands()) {
            // The trailing space keeps wparam exactly 16, so a wparam such as 161 would not match.
            if (c.startsWith("16 1 16 ")) {
                out.add(c);
            }
        }
        return out;
    }
}
