/*
 * Forwards each static native of JNILib to the matching Engine method, so all engine state lives
 * in Engine and the RemoteComputer records it keeps. Several of these methods have empty bodies,
 * and nativeGetClientEnvCapMask returns a fixed 0. Some arguments are dropped before the call
 * reaches Engine: the timeout of the handshake and probe, the IP and port of Wake-on-LAN, the
 * output buffer and length of the audio read, and the benchmark index. nativeSetContext starts the
 * gateway's local proxy before anything else.
 */
package stubs.engine;

import android.content.Context;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the static natives of com.galsario.remote.JNILib (libstffmpeg + libiris-jni):
 * a Robolectric shadow, registered in robolectric.properties, that answers each native from
 * Engine. Where JNILib's parameter names disagree with its callers, the callers are followed.
 */
@Implements(value = JNILib.class, isInAndroidSdk = false)
public class ShadowJNILib {

    /** Always false: the stand-in is no genuine install, so the app's tamper check stays in force. */
    @Implementation
    protected static boolean nativeSetContext(Context context) {
        // The engine serves the gateway's local proxy (127.0.0.1:1235) from its start on.
        stubs.gateway.LocalProxy.ensureStarted();
        Engine.log(4, "set context: not a genuine install");
        return false;
    }

    @Implementation
    protected static void nativeTest() {
    }

    @Implementation
    protected static boolean nativeAudioInit(AudioFormatBean format) {
        return Engine.audioInit(format);
    }

    @Implementation
    protected static boolean nativeAudioGetShortArray(short[] output, long length) {
        return Engine.audioRead();
    }

    @Implementation
    protected static boolean nativeAudioCheck() {
        return Engine.audioOpen();
    }

    @Implementation
    protected static void nativeAudioStart() {
        Engine.audio(true);
    }

    @Implementation
    protected static void nativeAudioStop() {
        Engine.audio(false);
    }

    @Implementation
    protected static void nativeAudioClose() {
    }

    @Implementation
    protected static void nativeHandshakeInit() {
    }

    /** Called as (servers, timeout 5|15, probeOnly). */
    @Implementation
    protected static ServerBean[] nativeLiteHandshake(ServerBean[] servers, int timeout, boolean probeOnly) {
        return Engine.liteHandshake(servers, probeOnly);
    }

    @Implementation
    protected static void nativeHandshakeClose() {
    }

    @Implementation
    protected static void nativeInitTrackingParam(String[] param) {
        Engine.initTracking(param);
    }

    /** Called as (own IPv4 sign-extended, timeout, SHA-1 of the account). */
    @Implementation
    protected static ServerBean[] nativeLocalProbeServer(long ownIpv4, int timeout, byte[] probeKey) {
        return Engine.localProbe(probeKey);
    }

    /** The boolean is true when the resolution key is "client_native". */
    @Implementation
    protected static int nativeConnectToServer(ServerBean server, boolean clientNative, ServerInfoBean info) {
        return Engine.connect(server, info);
    }

    @Implementation
    protected static void nativeDiscoveryInit() {
        Engine.discoveryInit();
    }

    @Implementation
    protected static void nativeDiscoveryClose(boolean finishing) {
        Engine.discoveryClose();
    }

    /** Called as (ip, 6-byte MAC, port). */
    @Implementation
    protected static boolean nativeWakeOnLAN(String ip, byte[] mac, int port) {
        return Engine.wakeOnLan(mac);
    }

    @Implementation
    protected static boolean nativeGetServerItem(ServerBean server) {
        return Engine.getServerItem(server);
    }

    @Implementation
    protected static void nativeSessionStart() {
        Engine.sessionStart();
    }

    @Implementation
    protected static int nativeSessionStatusWait() {
        return Engine.statusWait();
    }

    @Implementation
    protected static boolean nativeSessionDataSend(SessionDataBean dataBean) {
        return Engine.dataSend(dataBean);
    }

    @Implementation
    protected static boolean nativeSessionDataRead(SessionDataBean dataBean) {
        return Engine.dataRead(dataBean);
    }

    @Implementation
    protected static boolean nativeSessionCmdSend(SessionCmdBean command) {
        return Engine.cmdSend(command);
    }

    @Implementation
    protected static boolean nativeSessionCmdRead(SessionCmdBean command) {
        return Engine.cmdRead(command);
    }

    @Implementation
    protected static void nativeSessionStop() {
        Engine.sessionStop();
    }

    /** Called as (event id, value, joystick id). */
    @Implementation
    protected static void nativeSendJoystickEvent(int eventId, long value, long joystickId) {
        Engine.joystick(eventId, value, joystickId);
    }

    /** Called as (type 1 down / 2 up / 64 char / 66 macro, key or char code, scan code or -1). */
    @Implementation
    protected static void nativeSendKeyboardEvent(int type, int code, int scan) {
        Engine.keyboard(type, code, scan);
    }

    @Implementation
    protected static void nativeSendMouseEvent(int type, int x, int y, int button) {
        Engine.mouse(type, x, y, button);
    }

    @Implementation
    protected static void nativeSendMouseEventX(int type, long xy, long extra) {
        Engine.mouseX(type, xy, extra);
    }

    @Implementation
    protected static void nativeSendClipboardData(String text) {
        Engine.clipboard(text);
    }

    @Implementation
    protected static void nativeSetPolicy(int edition) {
        Engine.setPolicy(edition);
    }

    /** Called as (file name, byte length, content). */
    @Implementation
    protected static void nativeSendProfileData(String fileName, int length, byte[] content) {
        Engine.profileData(fileName, length, content);
    }

    @Implementation
    protected static int nativeGetSessionST() {
        return Engine.sessionST();
    }

    @Implementation
    protected static void nativeGetBenchmark(BenchmarkBean benchmarkBean, int index) {
        Engine.benchmark(benchmarkBean);
    }

    @Implementation
    protected static int nativeGetClientEnvCapMask() {
        return 0;
    }

    @Implementation
    protected static void nativeWindowSizeChanged(int left, int top, int width, int height) {
    }

    @Implementation
    protected static void nativeSetOption(int option, int value) {
        Engine.setOption(option, value);
    }

    @Implementation
    protected static void nativeSetOptionValue(int option, String value) {
        Engine.setOptionValue(option, value);
    }

    @Implementation
    protected static void nativeDebugDumpAlloc() {
    }

    @Implementation
    protected static int nativeGetDataChannel(byte[] bytes, long size) {
        return Engine.dataChannel(bytes, size);
    }
}
