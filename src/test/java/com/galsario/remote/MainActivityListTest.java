/*
 * Drives the enterprise computer list, MainActivity, opened through ListScreen against the shared
 * CloudServer's HTTPS URL, and checks what each user action leaves behind: row labels and icons,
 * view visibility, the stored filter and resolution, the activity started next, the dialogs shown,
 * or the requests the server logged. The server and its request log outlive a single test, so each
 * counting helper is read before an action and the test then waits for the count to rise by the
 * expected amount. Results that arrive later are awaited with ListScreen.until or by stepping the
 * main looper. The failure test skips the network and hands built TaskStatus answers straight to
 * MainActivity.update.
 */
package com.galsario.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.galsario.remote.api.request.ApiResponse;
import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.dialog.BeAuthFailedDialog;
import com.galsario.remote.preference.pad.PreferenceMore;
import com.galsario.remote.preference.pad.PreferenceSettings;
import com.galsario.remote.serverlist.DatabaseHelper;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.task.Task;
import com.galsario.remote.utils.AppConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.cloud.CloudServer;
import stubs.engine.Engine;

/** The computer list (enterprise edition) against the engine and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityListTest {

    /**
     * Static and reassigned from CloudServer.shared() in setUp, so every test in the class reads
     * the same request log, which still holds requests from earlier tests.
     */
    private static CloudServer cloud;
    private ActivityController<MainActivity> controller;

    /**
     * Runs before each test: takes the shared server and calls ListScreen.fresh() before any
     * screen is opened.
     */
    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.shared();
        ListScreen.fresh();
    }

    /**
     * JUnit makes a new instance for each test, so controller is null when a test never opened a
     * screen; otherwise the activity is taken through pause, stop and destroy in that order.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Keeps the controller in the field so tearDown can end this activity after the test.
     */
    private MainActivity open() throws Exception {
        controller = ListScreen.open(cloud.httpsUrl());
        return controller.get();
    }

    /**
     * Counts the logged requests that start with the server-list GET; a test records this before
     * acting and waits for before + 1, before + 2 and so on, so requests from earlier tests do not
     * affect the result.
     */
    private int serverListRequests() {
        int n = 0;
        for (String r : cloud.requests()) {
            if (r.startsWith("GET /api/fulong/v2/servers.xml")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void signInLandsOnTheListOfComputers() throws Exception {
        MainActivity main = open();

        // An offline computer's label carries the " (offline)" suffix; the list is passed as the
        // assert message so a failure prints every label shown.
        List<String> shown = ListScreen.shown(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Office PC", "Design Mac",
                "Lab Linux", "Kiosk PC", "Busy PC", "Old PC", "Team Pool", "Sleeping PC (offline)")));
        // online first, the offline one last
        assertEquals("Sleeping PC (offline)", shown.get(shown.size() - 1));
        // The list is visible and the refreshing hint hidden again, which shows the first load has
        // finished.
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.refreshing_hint).getVisibility());
        // icons by kind and state
        assertEquals(R.drawable.lite_rdp_group, iconOf(main, "Team Pool"));
        assertEquals(R.drawable.lite_pc_wol, iconOf(main, "Sleeping PC"));
    }

    /**
     * Reads the resource id that the row's item_image drawable was created from, using
     * Robolectric's drawable shadow, so the icon is compared by resource rather than by pixels.
     */
    private static int iconOf(MainActivity main, String name) {
        View row = ListScreen.row(main, name);
        return shadowOf(((ImageView) row.findViewById(R.id.item_image)).getDrawable())
                .getCreatedFromResId();
    }

    /**
     * The group filter leaves only Team Pool and is stored as 2; the remote-app filter leaves
     * nothing; the computer filter shows the other seven, that is the eight from sign-in minus the
     * one group.
     */
    @Test
    public void listFilterMenuPicksTheKindShown() throws Exception {
        final MainActivity main = open();
        Menu menu = ListScreen.menu(main);
        assertNotNull(menu);
        assertTrue(menu.findItem(R.id.menu_filter).isVisible());

        ListScreen.pick(main, R.id.filter_group);
        // The list can update after the pick returns, so the test waits on the shown count instead
        // of reading it at once.
        ListScreen.until(() -> ListScreen.shown(main).size() == 1);
        assertEquals("[Team Pool]", ListScreen.shown(main).toString());
        assertEquals(2, AppConfig.getPreferences(main).getInt("SP_KEY_STE_LIST_FILTER", -1));

        // no remote-app computers: the empty panel shows
        ListScreen.pick(main, R.id.filter_rds);
        ListScreen.until(() -> ListScreen.shown(main).isEmpty());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.VISIBLE, emptyPanel(main).getVisibility());
        // a refresh from the empty panel shows the refreshing hint until the round ends
        ListScreen.menu(main).findItem(R.id.menu_refresh).getActionView().performClick();
        // Runs exactly one queued main-looper task, so the views are checked in the middle of the
        // refresh round, before it completes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, main.findViewById(R.id.refreshing_hint).getVisibility());
        assertEquals(View.INVISIBLE, emptyPanel(main).getVisibility());
        // Once refreshing drops the empty panel returns, because the remote-app filter still
        // matches nothing.
        ListScreen.until(() -> !main.refreshing);
        assertEquals(View.VISIBLE, emptyPanel(main).getVisibility());

        ListScreen.pick(main, R.id.filter_computer);
        ListScreen.until(() -> ListScreen.shown(main).size() == 7);
        assertFalse(ListScreen.shown(main).contains("Team Pool"));
    }

    /** The empty panel the list's ViewStub became (after the list and the refreshing hint). */
    private static View emptyPanel(MainActivity main) {
        return ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(2);
    }

    @Test
    public void offlineComputersHiddenWhenTheSettingSaysSo() throws Exception {
        // Saved with commit() before the activity opens, so the list already has the setting when
        // it first loads.
        AppConfig.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SP_KEY_SHOW_OFFLINE", false).commit();
        MainActivity main = open();
        assertFalse(ListScreen.shown(main).toString(), ListScreen.shown(main).contains("Sleeping PC (offline)"));
    }

    /**
     * Three refresh paths, each counted as one more server-list GET: the action view, a pull-down
     * drag and the timer; each wait also requires !refreshing so one round has finished before the
     * next starts.
     */
    @Test
    public void refreshFromActionViewAndPullDown() throws Exception {
        final MainActivity main = open();
        final int before = serverListRequests();

        ListScreen.menu(main).findItem(R.id.menu_refresh).getActionView().performClick();
        ListScreen.until(() -> serverListRequests() == before + 1 && !main.refreshing);

        View list = main.findViewById(R.id.list_view);
        ListScreen.row(main, "Office PC");
        // Down at y 10, moves to 20 and then 400, up at 400: a 390-pixel downward drag at x 100,
        // with event times 10 ms apart.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
        ListScreen.until(() -> serverListRequests() == before + 2 && !main.refreshing);

        // and by itself every two minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        ListScreen.until(() -> serverListRequests() == before + 3 && !main.refreshing);
    }

    @Test
    public void resolutionPickedInTheEditAreaIsStored() throws Exception {
        MainActivity main = open();
        // item_btn opens the row's edit area; the row is looked up again after each click rather
        // than reusing the earlier view.
        ListScreen.row(main, "Office PC").findViewById(R.id.item_btn).performClick();
        View row = ListScreen.row(main, "Office PC");
        assertEquals(View.VISIBLE, row.findViewById(R.id.server_list_item_edit_layout).getVisibility());

        Spinner spinner = (Spinner) row.findViewById(R.id.server_list_item_resolution_spinner);
        // Index 1 of the resolution spinner is stored as 1024_768, keyed by the computer's uid.
        spinner.setSelection(1);
        ListScreen.row(main, "Office PC");

        // Opened for the same account the list signed in with, and closed in finally so a failed
        // assert does not leave it open.
        DatabaseHelper db = new DatabaseHelper();
        db.open(main, "tester@example.com");
        try {
            assertEquals("1024_768", db.getResolution(Engine.computer("office").uid));
        } finally {
            db.close();
        }
    }

    @Test
    public void wakeOnLanButtonWakesTheSleepingComputer() throws Exception {
        final MainActivity main = open();
        // Taken before the clicks, so only the wake this test causes is counted.
        int before = cloudWakes();
        ListScreen.row(main, "Sleeping PC").findViewById(R.id.item_btn).performClick();
        ListScreen.row(main, "Sleeping PC").findViewById(R.id.server_list_item_wake_on_lan_button).performClick();

        // Waits first for the engine to see the wake, then for the row label to lose its offline
        // suffix.
        ListScreen.until(() -> Engine.computer("sleeping").isWoken());
        ListScreen.until(() -> ListScreen.shown(main).contains("Sleeping PC"));
        // the cloud's wake goes out once for the computer
        assertEquals(before + 1, cloudWakes());
    }

    /**
     * A request counts once when it names the sleeping computer's uid and either a /wol/ or a
     * /remotewake/ path.
     */
    private int cloudWakes() {
        int n = 0;
        for (String r : cloud.requests()) {
            n += r.contains(Engine.computer("sleeping").uid) && (r.contains("/wol/") || r.contains("/remotewake/")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void lostNetworkGoesBackToTheLoginScreen() throws Exception {
        MainActivity main = open();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the connectivity broadcast makes the activity see the network
        // as gone.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInLogin.idle();
        assertTrue(ListScreen.shown(main).isEmpty());
        assertEquals(STELoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteRemovesAnOfflineComputerFromTheCloud() throws Exception {
        // A server only this test uses receives the DELETE, so the search below reads its own log;
        // finally stops it and calls CloudServer.shared() again before later tests.
        CloudServer own = CloudServer.start();
        try {
            controller = ListScreen.open(own.httpsUrl());
            final MainActivity main = controller.get();
            ListScreen.row(main, "Sleeping PC").findViewById(R.id.item_btn).performClick();
            // The rmsrs button sits in the edit area that item_btn opened just before.
            ListScreen.row(main, "Sleeping PC").findViewById(R.id.server_list_item_rmsrs_button).performClick();
            String uid = Engine.computer("sleeping").uid;
            ListScreen.until(() -> own.requests().toString().contains("DELETE /api/fulong/v2/rmsrs/" + uid));
            assertFalse(ListScreen.shown(main).contains("Sleeping PC (offline)"));
        } finally {
            own.stop();
            CloudServer.shared();
        }
    }

    @Test
    public void optionsMenuOpensSettingsAndMore() throws Exception {
        MainActivity main = open();
        // Settings is started for a result and More with a plain start, so each intent is read
        // from a different shadow method.
        ListScreen.pick(main, R.id.menu_settings);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PreferenceSettings.class.getName(), settings.getComponent().getClassName());

        ListScreen.pick(main, R.id.menu_more);
        assertEquals(PreferenceMore.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a TaskStatus for MainActivity.update whose ResponseState carries the HTTP code and,
     * when error is not null, a one-item error list under BUNDLE_KEY_ERRORS; with null no error
     * key is put.
     */
    private static Task.TaskStatus listAnswer(int taskState, int httpCode, String error) {
        Bundle data = new Bundle();
        if (error != null) {
            data.putSerializable("BUNDLE_KEY_ERRORS", new ArrayList<String>(Collections.singletonList(error)));
        }
        return new Task.TaskStatus(3, new ApiResponse.ResponseState(3, false, httpCode, data), taskState);
    }

    @Test
    public void failedListAnswersShowTheAppsDialogs() throws Exception {
        final MainActivity main = open();
        // The answers go straight to update with the probe as their source, so no request is made.
        ServerListProbe probe = ServerListProbe.getInstance(main);

        // time-out: dialog 110
        main.update(probe, listAnswer(6, 408, null));
        StandInLogin.idle();
        AlertDialog timeout = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.cloud_access_timeout_text2), shadowOf(timeout).getMessage().toString());
        // The negative button is clicked so the time-out dialog is dealt with before the next
        // answer is shown.
        timeout.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // locked (423): dialog 112 tells the cloud's reason
        main.update(probe, listAnswer(9, 423, "Certificate not trusted."));
        StandInLogin.idle();
        AlertDialog locked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.ssl_certificate_warning_title), shadowOf(locked).getTitle().toString());
        assertEquals("Certificate not trusted.", shadowOf(locked).getMessage().toString());

        // refused: the auth-failed broadcast, dialog 29, then back to the login screen
        main.update(probe, listAnswer(2, 401, "Invalid email or password."));
        // This dialog comes by way of a broadcast, so the test waits until it is the latest dialog
        // instead of reading it at once.
        ListScreen.until(() -> ShadowDialog.getLatestDialog() instanceof BeAuthFailedDialog);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid email or password.", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInLogin.idle();
        // As with a lost network, the login screen starts and the list finishes, here with
        // DONOT_SIGNIN set true.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(STELoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("DONOT_SIGNIN", false));
        assertTrue(main.isFinishing());
    }
}
