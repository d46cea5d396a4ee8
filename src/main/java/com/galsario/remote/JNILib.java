/*
 * Bridge to the native client library. Loading the class runs loadNativeLibraries, which loads
 * stffmpeg and then a variant of iris-jni chosen by API level. The native methods cover audio,
 * discovery and handshake, session data and commands, input events and options. Native code
 * reports back through the sendMessage overloads, which forward to the Handler registered with
 * setHandler.
 */
package com.galsario.remote;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JNILib {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    static public native boolean nativeSetContext(Context context);
    static public native void nativeTest();
    static public native boolean nativeAudioInit(AudioFormatBean localAudioFormat);
    static public native boolean nativeAudioGetShortArray(short[] output, long format);
    static public native boolean nativeAudioCheck();
    static public native void nativeAudioStart();
    static public native void nativeAudioStop();
    static public native void nativeAudioClose();
    static public native void nativeHandshakeInit();
    static public native ServerBean[] nativeLiteHandshake(ServerBean[] servers, int timeout, boolean probeOnly);
    static public native void nativeHandshakeClose();
    static public native void nativeInitTrackingParam(String[] param);
    static public native ServerBean[] nativeLocalProbeServer(long netPrefix, int timeout, byte[] probeKey);
    static public native int nativeConnectToServer(ServerBean server, boolean needMockArm, ServerInfoBean serverInfo);
    static public native void nativeDiscoveryInit();
    static public native void nativeDiscoveryClose(boolean finishing);
    static public native boolean nativeWakeOnLAN(String ipAddress, byte[] macAddress, int port);
    static public native boolean nativeGetServerItem(ServerBean server);
    static public native void nativeSessionStart();
    static public native int nativeSessionStatusWait();
    static public native boolean nativeSessionDataSend(SessionDataBean dataBean);
    static public native boolean nativeSessionDataRead(SessionDataBean dataBean);
    static public native boolean nativeSessionCmdSend(SessionCmdBean command);
    static public native boolean nativeSessionCmdRead(SessionCmdBean command);
    static public native void nativeSessionStop();
    static public native void nativeSendJoystickEvent(int eventType, long value, long joystickId);
    static public native void nativeSendKeyboardEvent(int keyCode, int repeatCount, int action);
    static public native void nativeSendMouseEvent(int type, int x, int y, int button);
    static public native void nativeSendMouseEventX(int type, long x, long y);
    static public native void nativeSendClipboardData(String text);
    static public native void nativeSetPolicy(int edition);
    static public native void nativeSendProfileData(String profileName, int length, byte[] content);
    static public native int nativeGetSessionST();
    static public native void nativeGetBenchmark(BenchmarkBean benchmarkBean, int index);
    static public native int nativeGetClientEnvCapMask();
    static public native void nativeWindowSizeChanged(int left, int top, int width, int height);
    static public native void nativeSetOption(int option, int value);
    static public native void nativeSetOptionValue(int option, String value);
    static public native void nativeDebugDumpAlloc();
    static public native int nativeGetDataChannel(byte[] bytes, long size);

    /**
     * Builds the JNI library name from optional suffixes, each prefixed with "_" when present,
     * with proc first and then armv. For example, proc "froyo" with armv null gives
     * "iris-jni_froyo".
     */
    private static boolean loadLibraries(String armv, String proc) {
        if (null == armv) {
            armv = "";
        } else {
            armv = "_" + armv;
        }
        if (null == proc) {
            proc = "";
        }
        else {
            proc = "_" + proc;
        }

        try {
            System.loadLibrary("stffmpeg");
            System.loadLibrary("iris-jni" + proc + armv);
            return true;
        }
        catch (UnsatisfiedLinkError ex) {
            logger.error("JNILib::loadLibraries ex:" + ex.toString());
            return false;
        }
    }
    
    /**
     * Target of every callback from native code. While it is null, sendMessage drops messages
     * silently, and replacing it only redirects later messages.
     */
    public static Handler handler;
    
    static public void setHandler(Handler _handler) {
        handler = _handler;
    }

    @Keep
    static public void sendMessage(int what, int arg1, int arg2) {
        try {
            if (handler != null)
                handler.obtainMessage(what, arg1, arg2).sendToTarget();
        }
        catch(Exception ex) {
            // ignored
        }
    }

    /**
     * The receiver finds the String in msg.obj, with arg1 and arg2 set on the obtained message.
     */
    @Keep
    static public void sendMessage(int what, int arg1, int arg2, String obj) {
        try {
            if (handler != null) {
                Message msg = handler.obtainMessage(what);
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = obj;
                msg.sendToTarget();
            }
        }
        catch(Exception ex) {
            // ignored
        }
    }

    /**
     * ByteBuffer.wrap shares the array rather than copying it, so the receiver sees the caller's
     * bytes. A null array makes wrap throw, which is swallowed and drops the message.
     */
    @Keep
    static public void sendMessage(int what, int arg1, int arg2, byte[] obj) {
        try {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                ByteBuffer message = ByteBuffer.wrap(obj);
                msg.obj = message;
                msg.sendToTarget();
            }
        }
        catch(Exception ex) {
            // ignored
        }
    }


    public static void loadNativeLibraries()
    {
        // arm is never set here, so the name gets only the API-level suffix, giving plain
        // "iris-jni" on API 9 and later.
        String arm = null;
        String proc = null;
        
        if (9 > Build.VERSION.SDK_INT)
        {
            // to support Android 2.2
            proc = "froyo";
        }
        
        if (!loadLibraries(arm, proc)) {
            logger.error("JNILib::static load libraries failed");
        }
    }
    
    static {
        // Runs once when the class is initialised, so the libraries are loaded before any native
        // method of this class can be reached.
        loadNativeLibraries();
    }
}
