package com.galsario.remote.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.cloud.portal.STELoginActivity;
import com.galsario.remote.connect.LoginManager;
import com.galsario.remote.crypto.EncryptedPreferences;
import com.galsario.remote.crypto.StringCipher;
import com.galsario.remote.serverlist.ServerListProbe;
import com.galsario.remote.soliton.SsgProxyInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app's enterprise login screen against the stand-ins. The app keeps its cloud,
 * login and list state in process-wide singletons; each test starts from fresh ones.
 */
public final class StandInLogin {

    private StandInLogin() {
    }

    /**
     * Forgets the singletons an earlier test left (cloud access, login, list, settings store and
     * its cipher, which hold the earlier application's preferences, gateway settings).
     */
    public static void freshApp() throws Exception {
        // An earlier test's list screen stops hearing from its probe, and what it left queued runs
        // now, before this test changes any setting under it.
        Field probe = ServerListProbe.class.getDeclaredField("instance");
        probe.setAccessible(true);
        ServerListProbe earlier = (ServerListProbe) probe.get(null);
        if (earlier != null) {
            earlier.deleteObservers();
            earlier.getDataSetObservable().unregisterAll();
            earlier.stopProbe();
        }
        idle();
        clear(CloudAccess.class, "instance");
        clear(EncryptedPreferences.class, "instance");
        clear(StringCipher.class, "instance");
        clear(LoginManager.class, "instance");
        clear(ServerListProbe.class, "instance");
        SsgProxyInfo.setInstance(new SsgProxyInfo.ProxyInfoBuilder().build());
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The login screen with the fields filled and sign-in pressed. */
    public static ActivityController<STELoginActivity> signIn(String url, String email, String password) {
        ActivityController<STELoginActivity> controller = Robolectric.buildActivity(STELoginActivity.class).setup();
        STELoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.url_text)).setText(url);
        ((EditText) activity.findViewById(R.id.email_text)).setText(email);
        ((EditText) activity.findViewById(R.id.password_text)).setText(password);
        idle();
        ((Button) activity.findViewById(R.id.sign_in_btn)).performClick();
        return controller;
    }

    /** Runs the main looper until the condition holds (the cloud answers on other threads). */
    public static void until(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        idle();
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
