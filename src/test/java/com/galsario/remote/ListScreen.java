package com.galsario.remote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.view.View;
import android.widget.TextView;

import com.galsario.remote.cloud.StandInLogin;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.connect.ConnectManager;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.serverlist.ServerListItem;
import com.galsario.remote.serverlist.ServerListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The computer list as the app reaches it: the enterprise login screen signs in to the cloud
 * stand-in and hands its intent to MainActivity, which lists the stand-ins' computers.
 */
public final class ListScreen {

    private ListScreen() {
    }

    /** Forgets the process-wide state an earlier test left; the onboarding has been seen. */
    static void fresh() throws Exception {
        AppReset.fresh();
        clear(ConnectManager.class, "instance");
        new AppPreferences(RuntimeEnvironment.getApplication()).setFirstRun(false);
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The options menu the window built for the action bar (after the next frame). */
    static Menu menu(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Object panel = ReflectionHelpers.callInstanceMethod(main.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    /** Picks a menu item as the action bar's overflow does. */
    static void pick(MainActivity main, int id) {
        menu(main).performIdentifierAction(id, 0);
        StandInLogin.idle();
    }

    /** Signs in as the data file's tester and returns the intent the login screen starts. */
    static Intent signIn(String url) throws Exception {
        final STELoginActivity login = StandInLogin.signIn(url, "tester@example.com", "Passw0rd").get();
        final Intent[] next = new Intent[1];
        StandInLogin.until(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The list after sign-in, once its first probe round has ended. */
    static ActivityController<MainActivity> open(String url) throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, signIn(url)).setup();
        final MainActivity main = c.get();
        StandInLogin.until(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(main).contains("Office PC") && !main.refreshing;
            }
        });
        return c;
    }

    /** Names the list shows, offline ones marked. */
    static List<String> shown(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < main.serverListAdapter.getCount(); i++) {
            ServerListItem item = main.serverListAdapter.getItem(i);
            names.add(item.getBestServer().getName() + (item.getBestServer().isOnline() ? "" : " (offline)"));
        }
        return names;
    }

    /** The list's row showing this computer. */
    static View row(MainActivity main, String name) {
        ServerListView list = main.serverListView;
        StandInLogin.idle();
        // room for every row
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + shown(main));
    }

    /** Taps the row as a finger does: the list's item click. */
    public static void tap(MainActivity main, String name) {
        ServerListView list = main.serverListView;
        View row = row(main, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        StandInLogin.idle();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        StandInLogin.until(30000, condition);
    }
}
