package stubs.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.crypto.HashUtil;
import com.galsario.remote.player.support.VideoRenderCanvas;
import com.galsario.remote.utils.CryptoUtils;
import com.galsario.remote.whiteboard.WBCommands;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine stand-in driven through the app's own classes (JNILib, beans, key derivation,
 * SessionContext, VideoRenderCanvas, whiteboard PluginFeatures), with the stand-in computers of
 * stubs/data/computers.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private static final String ACCOUNT = "tester@example.com";
    private static final String SECRET = "Passw0rd";

    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final List<Message> messages = new ArrayList<Message>();

    @Before
    public void setUp() {
        Engine.reset();
        JNILib.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDown() {
        Engine.reset();
        JNILib.setHandler(null);
        threads.shutdownNow();
    }

    /** A bean as the app builds it for a computer from the cloud list, keys derived by the app. */
    private static ServerBean bean(RemoteComputer pc) {
        ServerBean bean = new ServerBean();
        bean.setUid(pc.uid);
        bean.setIp(pc.address);
        bean.setPort(pc.port);
        bean.setForceAuth(pc.forceAuth);
        bean.setProbeKey(CryptoUtils.ProbeKeyManager.getProbeKey(
                CryptoUtils.ProbeKeyManager.ProbeType.PROBE_TYPE_MASK_SC_SRS, null, pc.scUuid, pc.uid));
        bean.setAuthKey(CryptoUtils.PasswordEncryptor.encrypt(bean, ACCOUNT, SECRET, null));
        return bean;
    }

    private <T> T within(Future<T> future) throws Exception {
        return future.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void discoveryConnectAndCodes() throws Exception {
        assertFalse(JNILib.nativeSetContext(null));
        assertEquals(-1, JNILib.nativeGetSessionST());

        JNILib.nativeDiscoveryInit();
        final ServerBean found = new ServerBean();
        Future<Boolean> item = threads.submit(new Callable<Boolean>() {
            public Boolean call() {
                return JNILib.nativeGetServerItem(found);
            }
        });
        RemoteComputer office = Engine.computer("Office PC");
        RemoteComputer sleeping = Engine.computer("Sleeping PC");
        ServerBean[] answered = JNILib.nativeLiteHandshake(
                new ServerBean[] { bean(office), bean(sleeping) }, 15, true);
        assertEquals(1, answered.length);
        assertTrue(within(item));
        assertEquals(office.uid, found.getUid());
        assertEquals("Office PC", found.getName());
        assertTrue(found.isOnline());

        // Wake-on-LAN brings the sleeping computer online for the next probe
        JNILib.nativeWakeOnLAN(sleeping.address, sleeping.mac.clone(), sleeping.port);
        assertNotNull(JNILib.nativeLiteHandshake(new ServerBean[] { bean(sleeping) }, 5, false));

        // An added address (no uid) is answered by the computer listening there
        ServerBean added = new ServerBean();
        added.setIp("127.0.0.1");
        added.setPort(6784);
        added.setWorkType(1);
        added.setProbeKey(HashUtil.sha1(ACCOUNT.getBytes()));
        assertEquals("Design Mac", JNILib.nativeLiteHandshake(new ServerBean[] { added }, 15, false)[0].getName());

        // nativeGetServerItem returns false once discovery closes
        item = threads.submit(new Callable<Boolean>() {
            public Boolean call() {
                return JNILib.nativeGetServerItem(new ServerBean());
            }
        });
        JNILib.nativeDiscoveryClose(true);
        assertFalse(within(item));

        ServerBean wrong = bean(office);
        wrong.setAuthKey(CryptoUtils.PasswordEncryptor.encrypt(wrong, ACCOUNT, "nope", null));
        assertEquals(1, JNILib.nativeConnectToServer(wrong, false, new ServerInfoBean()));
        assertEquals(2, JNILib.nativeConnectToServer(bean(Engine.computer("Busy PC")), false, new ServerInfoBean()));
        assertEquals(-98, JNILib.nativeConnectToServer(bean(Engine.computer("Old PC")), false, new ServerInfoBean()));
        ServerBean mac = bean(Engine.computer("Design Mac"));
        mac.setOsAcct("designer");
        mac.setOsPwd("wrong");
        assertEquals(12, JNILib.nativeConnectToServer(mac, false, new ServerInfoBean()));
        ServerBean lab = bean(Engine.computer("Lab Linux"));
        lab.setPersonalCode(HashUtil.sha1("1111".getBytes()));
        assertEquals(13, JNILib.nativeConnectToServer(lab, false, new ServerInfoBean()));
        assertEquals(-1, JNILib.nativeGetSessionST());

        lab.setPersonalCode(HashUtil.sha1("2468".getBytes()));
        ServerInfoBean info = new ServerInfoBean();
        assertEquals(0, JNILib.nativeConnectToServer(lab, false, info));
        assertEquals(1280, info.getWidth());
        assertEquals(4, info.getType());
        assertNotEquals(-1, JNILib.nativeGetSessionST());
        // the engine asked the app for its video mode (SessionContext.configVideoMode)
        assertNotNull(Engine.option(0));
    }

    @Test
    public void sessionPictureChannelsAndInput() throws Exception {
        RemoteComputer office = Engine.computer("office");
        ServerInfoBean info = new ServerInfoBean();
        assertEquals(0, JNILib.nativeConnectToServer(bean(office), false, info));
        JNILib.nativeSessionStart();

        SessionContext context = SessionContext.create();
        assertNotEquals(0L, context.getRenderObject());
        assertEquals(1, context.getCurrentVideoMode().renderType);

        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        Rect dirty = new Rect();
        VideoRenderCanvas renderer = new VideoRenderCanvas(context);
        renderer.start();
        assertEquals(1, renderer.getBitmap(bitmap, dirty));
        assertEquals(320, dirty.width());
        assertEquals(office.color, bitmap.getPixel(2, 2));
        assertEquals(0, renderer.getBitmap(bitmap, dirty));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, messages.get(0).what);
        assertEquals(2, messages.get(1).what);

        // Cursor shape, then the computer's clipboard, through the data channel
        SessionDataBean data = new SessionDataBean();
        assertTrue(JNILib.nativeSessionDataRead(data));
        assertEquals(SessionDataBean.buildKey(0, 255), data.getKey());
        assertTrue(JNILib.nativeSessionDataRead(data));
        assertEquals(SessionDataBean.buildKey(0, 253), data.getKey());
        byte[] buf = new byte[data.getDatasize()];
        assertEquals(buf.length, JNILib.nativeGetDataChannel(buf, buf.length));
        assertEquals("Hello from Office PC", new String(buf, 136, buf.length - 136, StandardCharsets.UTF_8));

        // Whiteboard CHECK_AUTH answered on the command channel
        WBCommands.PluginFeatures features = new WBCommands.PluginFeatures();
        features.featureMust = 2;
        features.featureOpt = 0xe200020;
        SessionCmdBean check = new SessionCmdBean();
        check.setMsgType((short) 21);
        check.setLparam(1);
        check.setRes(features.toBytes());
        assertTrue(JNILib.nativeSessionCmdSend(check));
        SessionCmdBean reply = new SessionCmdBean();
        assertTrue(JNILib.nativeSessionCmdRead(reply));
        assertEquals(SessionCmdBean.buildKey((short) 0, (short) 21, 0), reply.getKey());
        assertEquals(2, new WBCommands.PluginFeatures(reply).featureMust);

        // A click into the remote window's text area brings the remote keyboard request
        JNILib.nativeSendMouseEventX(5, (640 & 0xffff) | (400 << 16), 0);
        assertTrue(JNILib.nativeSessionCmdRead(reply));
        assertEquals(SessionCmdBean.buildKey((short) 0, (short) 24, 1), reply.getKey());

        // Input reaches the computer's record
        JNILib.nativeSendKeyboardEvent(64, 'h', -1);
        JNILib.nativeSendKeyboardEvent(64, 'i', -1);
        JNILib.nativeSendMouseEventX(10, (100 & 0xffff) | (50 << 16), 0);
        JNILib.nativeSendClipboardData("from the phone");
        JNILib.nativeSendProfileData("1.xml", 3, new byte[] { 1, 2, 3 });
        assertEquals("hi", office.typedText());
        assertArrayEquals(new int[] { 100, 50 }, office.pointer());
        assertEquals("from the phone", office.clipboard());
        assertEquals(3, office.profiles().get("1.xml").length);
        assertEquals(1, renderer.getBitmap(bitmap, dirty));

        // Stop wakes the status wait (-2) and ends the readers
        Future<Integer> status = threads.submit(new Callable<Integer>() {
            public Integer call() {
                return JNILib.nativeSessionStatusWait();
            }
        });
        Future<Boolean> read = threads.submit(new Callable<Boolean>() {
            public Boolean call() {
                return JNILib.nativeSessionCmdRead(new SessionCmdBean());
            }
        });
        JNILib.nativeSessionStop();
        assertEquals(-2, (int) within(status));
        assertFalse(within(read));
        assertEquals(-1, JNILib.nativeGetSessionST());
        assertEquals(0L, context.getRenderObject());
        assertEquals(-1, renderer.getBitmap(bitmap, dirty));
        assertNull(Engine.option(999));
    }
}
