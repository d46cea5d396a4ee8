package com.galsario.remote.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.crypto.EncryptedPreferences;
import com.galsario.remote.utils.CryptoUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import stubs.engine.Engine;
import stubs.engine.RemoteComputer;
import stubs.host.ShadowScreenSurfaceView;

/**
 * Opens a session with a stand-in computer the way MainActivity does: connect, then
 * nativeSessionStart and DesktopActivity with the extras launchDesktop puts. The screen is
 * 640x400 (tests run with qualifiers w640dp-h400dp), so a 1280x800 desktop shows at half size.
 */
public final class StandInSession {
    public static final String ACCOUNT = "tester@example.com";
    public static final String SECRET = "Passw0rd";

    private static Application preferencesOf;

    private StandInSession() {
    }

    public static Intent connect(String computer) {
        RemoteComputer pc = Engine.computer(computer);
        ServerBean bean = new ServerBean();
        bean.setUid(pc.uid);
        bean.setIp(pc.address);
        bean.setPort(pc.port);
        bean.setForceAuth(pc.forceAuth);
        bean.setProbeKey(CryptoUtils.ProbeKeyManager.getProbeKey(
                CryptoUtils.ProbeKeyManager.ProbeType.PROBE_TYPE_MASK_SC_SRS, null, pc.scUuid, pc.uid));
        bean.setAuthKey(CryptoUtils.PasswordEncryptor.encrypt(bean, ACCOUNT, SECRET, null));
        ServerInfoBean info = new ServerInfoBean();
        if (JNILib.nativeConnectToServer(bean, false, info) != 0) {
            throw new AssertionError("connect to " + computer + " failed");
        }
        bean.setName(pc.name);
        bean.macServerType = info.getType();

        Bundle bundle = new Bundle();
        bundle.putString("server_name", bean.getName());
        bundle.putSerializable(ServerInfoBean.class.getCanonicalName(), info);
        bundle.putSerializable(ServerBean.class.getCanonicalName(), bean);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesktopActivity.class);
        intent.putExtras(bundle);
        JNILib.nativeSessionStart();
        return intent;
    }

    /** The session screen up; its surface is created as it is laid out. */
    public static ActivityController<DesktopActivity> open(String computer) {
        freshPreferences();
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class, connect(computer)).setup();
        idle();
        return c;
    }

    /**
     * The app keeps its preferences in a process-wide singleton, which would carry an earlier
     * test's settings (hints off, scroll bar on...) into this one. Each test has its own
     * application.
     */
    private static void freshPreferences() {
        if (preferencesOf == RuntimeEnvironment.getApplication()) {
            return;
        }
        preferencesOf = RuntimeEnvironment.getApplication();
        try {
            Field instance = EncryptedPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the screen's threads: pause stops drawing, the session's end stops the readers. */
    public static void close(ActivityController<DesktopActivity> c) {
        if (!c.get().isDestroyed()) {
            c.pause().stop().destroy();
        }
        Engine.reset();
    }

    public static ShadowScreenSurfaceView.Screen screen(DesktopActivity a) {
        ShadowScreenSurfaceView shadow = Shadow.extract(a.renderView);
        return (ShadowScreenSurfaceView.Screen) shadow.getFakeSurfaceHolder();
    }

    public static RemoteComputer peer() {
        return Engine.peer();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the engine answers on other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        idle();
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** One finger: down, moves to each further point, up; each event 20 ms after the last. */
    public static void touch(View v, float... xy) {
        long down = SystemClock.uptimeMillis();
        long t = down;
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            t += 20;
            v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Two fingers: both down, moved in steps from (a, b) to (c, d) (x, y pairs), then lifted,
     * the second first.
     */
    public static void twoFingers(View v, float[] a, float[] b, float[] c, float[] d, int steps) {
        long down = SystemClock.uptimeMillis();
        long t = down;
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        v.dispatchTouchEvent(event(down, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b));
        float[] p = a;
        float[] q = b;
        for (int i = 1; i <= steps; i++) {
            p = new float[] { a[0] + (c[0] - a[0]) * i / steps, a[1] + (c[1] - a[1]) * i / steps };
            q = new float[] { b[0] + (d[0] - b[0]) * i / steps, b[1] + (d[1] - b[1]) * i / steps };
            t += 20;
            v.dispatchTouchEvent(event(down, t, MotionEvent.ACTION_MOVE, p, q));
        }
        t += 20;
        v.dispatchTouchEvent(event(down, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p, q));
        v.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    /** A two-finger event with the fingers (ids 0 and 1) at p and q (x, y pairs). */
    public static MotionEvent event(long down, long t, int action, float[] p, float[] q) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] at = { p, q };
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Lets taps be confirmed (no second tap follows within the double-tap time). */
    public static void afterTap() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    /** The remote position {x, y} of the last left button press (mouse code 5), or null. */
    public static int[] lastLeftPress() {
        int[] at = null;
        for (stubs.engine.RemoteComputer.Input in : peer().inputs("mouseX")) {
            if (in.args[0] == 5) {
                at = new int[] { (int) (in.args[1] & 0xFFFF), (int) ((in.args[1] >> 16) & 0xFFFF) };
            }
        }
        return at;
    }

    public static void touchMode(DesktopActivity a, SessionEventHandler.TouchMode mode) {
        a.uiHandler.obtainMessage(101, mode).sendToTarget();
        idle();
    }

    public static SessionEventHandler.TouchMode touchMode(DesktopActivity a) {
        return a.touchMode;
    }
}
