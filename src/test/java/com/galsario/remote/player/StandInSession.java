package com.galsario.remote.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.utils.CryptoUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.engine.Engine;
import stubs.engine.RemoteComputer;

/**
 * Opens a session with a stand-in computer the way MainActivity does it: connect, then
 * nativeSessionStart and DesktopActivity with the extras launchDesktop puts.
 */
final class StandInSession {
    static final String ACCOUNT = "tester@example.com";
    static final String SECRET = "Passw0rd";

    private StandInSession() {
    }

    static Intent connect(String computer) {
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
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DesktopActivity.class);
        intent.putExtras(bundle);
        JNILib.nativeSessionStart();
        return intent;
    }

    static ActivityController<DesktopActivity> open(String computer) {
        ActivityController<DesktopActivity> c = Robolectric.buildActivity(DesktopActivity.class, connect(computer)).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
