package com.galsario.remote.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.galsario.remote.AppReset;
import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.player.DesktopActivity;
import com.galsario.remote.utils.CryptoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.soliton.securedesktop.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.engine.Engine;
import stubs.engine.RemoteComputer;

/**
 * The whiteboard in a session with a stand-in computer: DesktopActivity started as MainActivity
 * starts it, the whiteboard opened by the control panel's button, the remote plugin played by
 * the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class WhiteboardSessionTest {
    private ActivityController<DesktopActivity> controller;
    private DesktopActivity activity;
    private RemoteComputer pc;

    @Before
    public void setUp() throws Exception {
        AppReset.fresh();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Engine.reset();
    }

    /** Connects as MainActivity does, then nativeSessionStart and DesktopActivity with its extras. */
    private void startSession(String computer) {
        pc = Engine.computer(computer);
        ServerBean bean = new ServerBean();
        bean.setUid(pc.uid);
        bean.setIp(pc.address);
        bean.setPort(pc.port);
        bean.setForceAuth(pc.forceAuth);
        bean.setProbeKey(CryptoUtils.ProbeKeyManager.getProbeKey(
                CryptoUtils.ProbeKeyManager.ProbeType.PROBE_TYPE_MASK_SC_SRS, null, pc.scUuid, pc.uid));
        bean.setAuthKey(CryptoUtils.PasswordEncryptor.encrypt(bean, "tester@example.com", "Passw0rd", null));
        ServerInfoBean info = new ServerInfoBean();
        assertEquals(0, JNILib.nativeConnectToServer(bean, false, info));
        bean.setName(pc.name);
        bean.macServerType = info.getType();
        Bundle bundle = new Bundle();
        bundle.putString("server_name", bean.getName());
        bundle.putSerializable(ServerInfoBean.class.getCanonicalName(), info);
        bundle.putSerializable(ServerBean.class.getCanonicalName(), bean);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesktopActivity.class);
        intent.putExtras(bundle);
        JNILib.nativeSessionStart();
        controller = Robolectric.buildActivity(DesktopActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /** Taps the control icon, then the panel's whiteboard button, and waits for the plugin. */
    private void openWhiteboard() throws Exception {
        activity.findViewById(R.id.controlicon_control).performClick();
        idle();
        activity.findViewById(R.id.controlpanel_whiteboard).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return view(R.id.wb_toolbar).isShown();
            }
        });
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the plugin answers on the command thread). */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The session commands (pluginId msgType wparam lparam) the computer got, in order. */
    private List<String> commands() {
        List<String> out = new ArrayList<String>();
        for (RemoteComputer.Input i : pc.inputs("cmd")) {
            out.add(i.args[0] + " " + i.args[1] + " " + i.args[2] + " " + i.args[3]);
        }
        return out;
    }

    @Test
    public void opensThroughThePluginHandshake() throws Exception {
        startSession("office");
        openWhiteboard();
        System.out.println(commands());
        Dialog shown = ShadowDialog.getLatestDialog();
        System.out.println(shown);
        assertTrue(commands().contains("0 21 0 1"));
    }
}
