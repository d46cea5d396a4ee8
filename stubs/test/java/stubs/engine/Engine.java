package stubs.engine;

import com.galsario.logger.StLogger2;
import com.galsario.remote.JNILib;
import com.galsario.remote.SessionContext;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.utils.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.net.DataFiles;

/**
 * Stand-in for the native streaming engine (libstffmpeg + libiris-jni), which can't be had here.
 * The shadows of JNILib, SessionContext, SystemInfo and VideoRender* call into this class. Its
 * state is static (one engine per process, as the native one); reset() puts it back.
 *
 * Remote computers come from stubs/data/computers.properties (or the file named by the system
 * property stubs.engine.computers). The public methods below let a run or a test read what reached
 * them and play the remote side (drop a session, push commands or data).
 */
public final class Engine {

    /** Guards all engine state; blocking calls wait on it. */
    static final Object LOCK = new Object();

    /** nativeGetSessionST values */
    public static final int ST_IDLE = -1;
    public static final int ST_CONNECTED = 1;
    public static final int ST_RUNNING = 2;

    /** A session command, either way. */
    public static final class Cmd {
        public final short pluginId;
        public final short msgType;
        public final int wparam;
        public final int lparam;
        public final byte[] res;

        public Cmd(int pluginId, int msgType, int wparam, int lparam, byte[] res) {
            this.pluginId = (short) pluginId;
            this.msgType = (short) msgType;
            this.wparam = wparam;
            this.lparam = lparam;
            this.res = res;
        }
    }

    /** A session data item from the remote; payload is what nativeGetDataChannel copies out. */
    public static final class Data {
        public final int pluginId;
        public final int msgType;
        public final int hotspotX;
        public final int hotspotY;
        public final byte[] payload;

        public Data(int pluginId, int msgType, int hotspotX, int hotspotY, byte[] payload) {
            this.pluginId = pluginId;
            this.msgType = msgType;
            this.hotspotX = hotspotX;
            this.hotspotY = hotspotY;
            this.payload = payload;
        }
    }

    /** A computer seen by a probe, waiting for nativeGetServerItem. */
    private static final class Sighting {
        final RemoteComputer pc;
        final String ip;
        final int port;
        final int workType;

        Sighting(RemoteComputer pc, String ip, int port, int workType) {
            this.pc = pc;
            this.ip = ip;
            this.port = port;
            this.workType = workType;
        }
    }

    private static List<RemoteComputer> computers;

    private static boolean discoveryOpen;
    private static int discoveryGen;
    private static final ArrayDeque<Sighting> found = new ArrayDeque<Sighting>();

    private static int state = ST_IDLE;
    private static int session;
    private static int endCode = -2;
    private static RemoteComputer peer;
    private static int screenW;
    private static int screenH;
    private static int connType = -1;
    private static long startedAt;
    private static boolean videoShown;
    private static boolean textFocus;
    private static int frame;
    private static final ArrayDeque<Cmd> cmdQueue = new ArrayDeque<Cmd>();
    private static final ArrayDeque<Data> dataQueue = new ArrayDeque<Data>();
    private static Data currentData;

    private static final Map<Integer, Integer> options = new HashMap<Integer, Integer>();
    private static final Map<Integer, String> optionValues = new HashMap<Integer, String>();
    private static int policy = -1;
    private static String[] tracking;
    private static boolean audioOn = true;
    private static final List<String> handshakes = new ArrayList<String>();

    private Engine() {
    }

    // ---- API for runs and tests ----

    /**
     * Ends any session (-2) and discovery, wakes every blocked call, forgets options and reloads
     * the computers on next use. EngineResetPlugin calls it as Robolectric sets up each test.
     */
    public static void reset() {
        synchronized (LOCK) {
            if (state != ST_IDLE) {
                end(-2);
            }
            discoveryOpen = false;
            discoveryGen++;
            found.clear();
            peer = null;
            endCode = -2;
            connType = -1;
            options.clear();
            optionValues.clear();
            policy = -1;
            tracking = null;
            audioOn = true;
            handshakes.clear();
            computers = null;
            LOCK.notifyAll();
        }
    }

    /** Replaces the computers with those of another data file. */
    public static void load(File file) throws IOException {
        List<RemoteComputer> list = RemoteComputer.load(file);
        synchronized (LOCK) {
            computers = list;
        }
    }

    public static List<RemoteComputer> computers() {
        synchronized (LOCK) {
            if (computers == null) {
                computers = new ArrayList<RemoteComputer>();
                File file = dataFile();
                try {
                    if (file != null) {
                        computers = RemoteComputer.load(file);
                    } else {
                        log(5, "no computers data file");
                    }
                } catch (IOException e) {
                    log(6, "computers data file: " + e);
                }
            }
            return new ArrayList<RemoteComputer>(computers);
        }
    }

    /** The computer with this uid, name or id in the data file, or null. */
    public static RemoteComputer computer(String key) {
        for (RemoteComputer pc : computers()) {
            if (pc.uid.equalsIgnoreCase(key) || pc.name.equals(key) || pc.id.equals(key)) {
                return pc;
            }
        }
        return null;
    }

    /** The computer of the current or last session, or null. */
    public static RemoteComputer peer() {
        synchronized (LOCK) {
            return peer;
        }
    }

    /** -1 idle, 1 connected, 2 session running (what nativeGetSessionST answers). */
    public static int sessionState() {
        synchronized (LOCK) {
            return state;
        }
    }

    /**
     * The remote side ends the session: -3 connection dropped, -4 paused, -5 user switched.
     * nativeSessionStatusWait returns the code.
     */
    public static void dropSession(int code) {
        synchronized (LOCK) {
            if (state != ST_IDLE) {
                log(4, "session dropped: " + code);
                end(code);
            }
        }
    }

    /** The remote sends a session command (read by nativeSessionCmdRead). */
    public static void pushCommand(int pluginId, int msgType, int wparam, int lparam, byte[] res) {
        synchronized (LOCK) {
            if (state == ST_RUNNING) {
                cmdQueue.add(new Cmd(pluginId, msgType, wparam, lparam, res));
                LOCK.notifyAll();
            }
        }
    }

    /** The remote sends session data (read by nativeSessionDataRead / nativeGetDataChannel). */
    public static void pushData(int pluginId, int msgType, int hotspotX, int hotspotY, byte[] payload) {
        synchronized (LOCK) {
            if (state == ST_RUNNING) {
                dataQueue.add(new Data(pluginId, msgType, hotspotX, hotspotY, payload));
                LOCK.notifyAll();
            }
        }
    }

    /** The remote clipboard changes: data (0,253), a 136-byte header then the UTF-8 text. */
    public static void pushClipboard(String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[136 + utf8.length];
        System.arraycopy(utf8, 0, payload, 136, utf8.length);
        pushData(0, 253, 0, 0, payload);
    }

    /** A text field got focus on the remote: command (0,24,1), lparam 0 normal, 1 URL, 2 password, 3 number. */
    public static void showKeyboard(int keyboardType) {
        pushCommand(0, 24, 1, keyboardType, null);
    }

    public static void hideKeyboard() {
        pushCommand(0, 24, 0, 0, null);
    }

    /** Remote wake (as from the cloud): the computer comes online on the next probe. */
    public static void wake(String uid) {
        RemoteComputer pc = computer(uid);
        if (pc != null) {
            synchronized (LOCK) {
                pc.wake();
            }
        }
    }

    /** Last value the app set for a native option, or null. */
    public static Integer option(int id) {
        synchronized (LOCK) {
            return options.get(id);
        }
    }

    public static String optionValue(int id) {
        synchronized (LOCK) {
            return optionValues.get(id);
        }
    }

    public static int policy() {
        synchronized (LOCK) {
            return policy;
        }
    }

    public static String[] trackingParams() {
        synchronized (LOCK) {
            return tracking;
        }
    }

    public static boolean isDiscoveryOpen() {
        synchronized (LOCK) {
            return discoveryOpen;
        }
    }

    public static boolean isAudioOn() {
        synchronized (LOCK) {
            return audioOn;
        }
    }

    /** "ip:port" of each address the app handshook (probes of the list and of added addresses). */
    public static List<String> handshakes() {
        synchronized (LOCK) {
            return new ArrayList<String>(handshakes);
        }
    }

    // ---- engine side, called by the shadows ----

    static void log(int level, String msg) {
        StLogger2.logWrite(level, "[engine] " + msg);
    }

    static void setOption(int id, int value) {
        synchronized (LOCK) {
            options.put(id, value);
        }
    }

    static void setOptionValue(int id, String value) {
        synchronized (LOCK) {
            optionValues.put(id, value);
        }
    }

    static void setPolicy(int edition) {
        synchronized (LOCK) {
            policy = edition;
        }
    }

    static void initTracking(String[] params) {
        synchronized (LOCK) {
            tracking = params == null ? null : params.clone();
        }
    }

    // Discovery

    static void discoveryInit() {
        synchronized (LOCK) {
            if (!discoveryOpen) {
                discoveryOpen = true;
                discoveryGen++;
                found.clear();
            }
        }
    }

    static void discoveryClose() {
        synchronized (LOCK) {
            discoveryOpen = false;
            discoveryGen++;
            found.clear();
            LOCK.notifyAll();
        }
    }

    /** Blocks until a probe found a computer; false once discovery closes or on interrupt. */
    static boolean getServerItem(ServerBean bean) {
        Sighting s;
        synchronized (LOCK) {
            int gen = discoveryGen;
            try {
                while (discoveryOpen && gen == discoveryGen && found.isEmpty()) {
                    LOCK.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            if (!discoveryOpen || gen != discoveryGen) {
                return false;
            }
            s = found.poll();
        }
        fillServer(bean, s.pc, s.ip, s.port, s.workType);
        return true;
    }

    private static void sighted(RemoteComputer pc, String ip, int port, int workType) {
        synchronized (LOCK) {
            if (discoveryOpen) {
                found.add(new Sighting(pc, ip, port, workType));
                LOCK.notifyAll();
            }
        }
    }

    /** Every online computer on the LAN that knows the account (probe key SHA-1(account)). */
    static ServerBean[] localProbe(byte[] probeKey) {
        List<ServerBean> out = new ArrayList<ServerBean>();
        for (RemoteComputer pc : computers()) {
            if (pc.workType != 2 && pc.isOnline() && probeKeyOk(pc, probeKey)) {
                ServerBean bean = new ServerBean();
                fillServer(bean, pc, pc.address, pc.port, pc.workType);
                out.add(bean);
                sighted(pc, pc.address, pc.port, pc.workType);
            }
        }
        log(3, "local probe: " + out.size());
        return out.toArray(new ServerBean[out.size()]);
    }

    /**
     * Answers for each bean whose computer is online at that address (any address for relayed,
     * work type 2) and accepts its probe key. probeOnly also hands them to discovery.
     */
    static ServerBean[] liteHandshake(ServerBean[] servers, boolean probeOnly) {
        List<ServerBean> out = new ArrayList<ServerBean>();
        if (servers != null) {
            for (ServerBean in : servers) {
                String ip = (String) get(in, "macIP");
                int port = (Integer) get(in, "macPort");
                int workType = (Integer) get(in, "macWorkType");
                synchronized (LOCK) {
                    handshakes.add(ip + ":" + port);
                }
                RemoteComputer pc = reachable((String) get(in, "macUid"), ip, port, workType);
                if (pc == null || !probeKeyOk(pc, (byte[]) get(in, "macProbeKey"))) {
                    continue;
                }
                ServerBean bean = new ServerBean();
                fillServer(bean, pc, ip, port, workType);
                out.add(bean);
                if (probeOnly) {
                    sighted(pc, ip, port, workType);
                }
            }
        }
        log(3, "handshake: " + out.size() + " of " + (servers == null ? 0 : servers.length));
        return out.isEmpty() ? null : out.toArray(new ServerBean[out.size()]);
    }

    static boolean wakeOnLan(byte[] mac) {
        for (RemoteComputer pc : computers()) {
            if (Arrays.equals(pc.mac, mac)) {
                synchronized (LOCK) {
                    pc.wake();
                }
                log(4, "woken: " + pc);
            }
        }
        return true;
    }

    /**
     * The online computer with this uid at ip:port (any address when relayed), or, for an added
     * address without uid, the one listening at ip:port.
     */
    private static RemoteComputer reachable(String uid, String ip, int port, int workType) {
        boolean byUid = uid != null && uid.length() > 0;
        for (RemoteComputer pc : computers()) {
            if (!pc.isOnline() || (byUid && !pc.uid.equalsIgnoreCase(uid))) {
                continue;
            }
            if ((byUid && workType == 2) || (port == pc.port && sameHost(ip, pc.address))) {
                return pc;
            }
        }
        return null;
    }

    private static boolean sameHost(String ip, String address) {
        if (ip == null) {
            return false;
        }
        if (ip.equals(address)) {
            return true;
        }
        try {
            return InetAddress.getByName(ip).getHostAddress()
                    .equals(InetAddress.getByName(address).getHostAddress());
        } catch (IOException e) {
            return false;
        }
    }

    /** SHA-1(account) (LAN and added addresses) or SHA-1(scUuid + uid bytes) (cloud list). */
    private static boolean probeKeyOk(RemoteComputer pc, byte[] key) {
        if (pc.account.length() == 0) {
            return true;
        }
        if (key == null) {
            key = new byte[20];
        }
        if (Arrays.equals(key, sha1(pc.account.getBytes(), null))) {
            return true;
        }
        byte[] cloudKey = new byte[20];
        if (pc.scUuid.length() > 0 && pc.uid.length() > 0) {
            cloudKey = sha1(pc.scUuid.getBytes(), hex(pc.uid));
        }
        return Arrays.equals(key, cloudKey);
    }

    private static void fillServer(ServerBean bean, RemoteComputer pc, String ip, int port, int workType) {
        set(bean, "macUid", pc.uid);
        set(bean, "macName", pc.name);
        set(bean, "macIP", ip);
        set(bean, "macPort", port);
        set(bean, "macOnline", true);
        set(bean, "macWorkType", workType);
        set(bean, "macForceAuth", pc.forceAuth);
        set(bean, "macHWAddr", pc.mac.clone());
        set(bean, "macNetDevType", pc.netDevType);
        set(bean, "macLanSSL", pc.lanSsl);
        set(bean, "macRDPType", pc.rdpType);
        set(bean, "macIsGroup", false);
        bean.macServerType = pc.serverType;
    }

    // Connect and session

    static int sessionST() {
        synchronized (LOCK) {
            return state;
        }
    }

    /**
     * Checks what the app sends against the computer: 0 connected; -1 no such computer online at
     * that address (or a session is open); 2 busy; -98 streamer too old; -20 other company
     * (scUuid); 23 hello key; 1 auth key; 12 OS account; 13 personal code.
     */
    static int connect(ServerBean ap, ServerInfoBean si) {
        String uid = (String) get(ap, "macUid");
        int workType = (Integer) get(ap, "macWorkType");
        int w;
        int h;
        synchronized (LOCK) {
            if (state != ST_IDLE) {
                log(5, "connect while a session is open");
                return -1;
            }
            RemoteComputer pc = reachable(uid, (String) get(ap, "macIP"), (Integer) get(ap, "macPort"), workType);
            if (pc == null) {
                log(4, "connect: no answer from " + uid);
                return -1;
            }
            int result = check(pc, ap);
            log(4, "connect " + pc + ": " + result);
            if (result != 0) {
                return result;
            }
            w = (Integer) get(ap, "macResolutionWidth");
            h = (Integer) get(ap, "macResolutionHeight");
            if (w <= 0 || h <= 0) {
                w = pc.width;
                h = pc.height;
            }
            set(si, "width", w);
            set(si, "height", h);
            set(si, "type", pc.serverType);
            set(si, "version", pc.version);
            set(si, "enableUnicode", pc.unicode);
            si.port = pc.port;

            state = ST_CONNECTED;
            session++;
            endCode = -2;
            peer = pc;
            screenW = w;
            screenH = h;
            connType = workType == 2 ? 6 : (pc.lanSsl ? 8 : 1);
            cmdQueue.clear();
            dataQueue.clear();
            currentData = null;
            videoShown = false;
            textFocus = false;
            pc.granted(SystemInfo.getDeviceName(), (String) get(ap, "macOsAcct"));
        }
        // The engine asks the app how to decode and render this stream.
        try {
            SessionContext.configVideoMode(w, h, false);
        } catch (Throwable t) {
            log(5, "configVideoMode: " + t);
        }
        return 0;
    }

    private static int check(RemoteComputer pc, ServerBean ap) {
        if (pc.busy) {
            return 2;
        }
        if (pc.tooOld) {
            return -98;
        }
        String scUuid = (String) get(ap, "macSCUUid");
        if (scUuid != null && scUuid.length() > 0 && pc.scUuid.length() > 0
                && !scUuid.equalsIgnoreCase(pc.scUuid)) {
            return -20;
        }
        if (pc.account.length() > 0) {
            byte[] hello = (byte[]) get(ap, "macHelloKey");
            if (hello != null && !Arrays.equals(hello, authKey(pc, pc.password))
                    && !(pc.connectPassword.length() > 0 && Arrays.equals(hello, authKey(pc, pc.connectPassword)))
                    && !((Boolean) get(ap, "macIsGroup") && Arrays.equals(hello, (byte[]) get(ap, "macGroupKey")))) {
                return 23;
            }
            if (!Arrays.equals((byte[]) get(ap, "macAuthKey"), authKey(pc, pc.password))) {
                return 1;
            }
        }
        if (pc.osUser.length() > 0) {
            String acct = (String) get(ap, "macOsAcct");
            String pwd = (String) get(ap, "macOsPwd");
            String domain = (String) get(ap, "macOsDomain");
            if (!pc.osUser.equalsIgnoreCase(acct) || !pc.osPassword.equals(pwd)
                    || (pc.osDomain.length() > 0 && !pc.osDomain.equalsIgnoreCase(domain))) {
                return 12;
            }
        }
        if (pc.personalCode.length() > 0
                && !Arrays.equals((byte[]) get(ap, "macPersonalCode"), sha1(pc.personalCode.getBytes(), null))) {
            return 13;
        }
        return 0;
    }

    /**
     * The key the computer expects for its auth flags: bit 8 or none SHA-1(account + secret);
     * bit 4 the same digest continued with SHA-1(device password); bit 1 SHA-1(account + device
     * password).
     */
    private static byte[] authKey(RemoteComputer pc, String secret) {
        if ((pc.forceAuth & 8) == 0 && (pc.forceAuth & 4) != 0) {
            byte[] extra = pc.devicePassword.length() > 0 ? sha1(pc.devicePassword.getBytes(), null) : null;
            return sha1((pc.account + secret).getBytes(), extra);
        } else if ((pc.forceAuth & 8) == 0 && (pc.forceAuth & 1) != 0) {
            return sha1((pc.account + pc.devicePassword).getBytes(), null);
        }
        return sha1((pc.account + secret).getBytes(), null);
    }

    static void sessionStart() {
        int type;
        synchronized (LOCK) {
            if (state != ST_CONNECTED) {
                log(5, "session start without a connection");
                return;
            }
            state = ST_RUNNING;
            startedAt = System.currentTimeMillis();
            frame++;
            type = connType;
            dataQueue.add(new Data(0, 255, 0, 0, ScreenPicture.cursorData()));
            if (peer.clipboardAtStart.length() > 0) {
                byte[] utf8 = peer.clipboardAtStart.getBytes(StandardCharsets.UTF_8);
                byte[] payload = new byte[136 + utf8.length];
                System.arraycopy(utf8, 0, payload, 136, utf8.length);
                dataQueue.add(new Data(0, 253, 0, 0, payload));
            }
            log(4, "session " + session + " started with " + peer);
            LOCK.notifyAll();
        }
        JNILib.sendMessage(6, type, 0);
    }

    static void sessionStop() {
        synchronized (LOCK) {
            if (state != ST_IDLE) {
                log(4, "session " + session + " stopped");
                end(-2);
            }
        }
    }

    private static void end(int code) {
        state = ST_IDLE;
        endCode = code;
        cmdQueue.clear();
        dataQueue.clear();
        currentData = null;
        LOCK.notifyAll();
    }

    /** Blocks while the session is open, then returns how it ended (-2 stop, -3/-4/-5 drop). */
    static int statusWait() {
        synchronized (LOCK) {
            int s = session;
            try {
                while (state != ST_IDLE && s == session) {
                    LOCK.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -2;
            }
            return endCode;
        }
    }

    static boolean cmdRead(SessionCmdBean bean) {
        Cmd c;
        synchronized (LOCK) {
            int s = session;
            try {
                while (state == ST_RUNNING && s == session && cmdQueue.isEmpty()) {
                    LOCK.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            if (state != ST_RUNNING || s != session) {
                return false;
            }
            c = cmdQueue.poll();
        }
        set(bean, "pluginId", c.pluginId);
        set(bean, "msgType", c.msgType);
        set(bean, "wparam", c.wparam);
        set(bean, "lparam", c.lparam);
        if (c.res != null) {
            set(bean, "res", Arrays.copyOf(c.res, 52));
        }
        return true;
    }

    static boolean dataRead(SessionDataBean bean) {
        Data d;
        synchronized (LOCK) {
            int s = session;
            try {
                while (state == ST_RUNNING && s == session && dataQueue.isEmpty()) {
                    LOCK.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            if (state != ST_RUNNING || s != session) {
                return false;
            }
            d = dataQueue.poll();
            currentData = d;
        }
        set(bean, "pluginId", d.pluginId);
        set(bean, "msgType", d.msgType);
        set(bean, "hotspotx", d.hotspotX);
        set(bean, "hotspoty", d.hotspotY);
        set(bean, "datasize", d.payload.length);
        return true;
    }

    /** Copies the payload of the data item last read; returns the byte count. */
    static int dataChannel(byte[] buf, long size) {
        synchronized (LOCK) {
            if (currentData == null || buf == null) {
                return 0;
            }
            int n = (int) Math.min(Math.min(size, buf.length), currentData.payload.length);
            System.arraycopy(currentData.payload, 0, buf, 0, n);
            return n;
        }
    }

    /** Passes a command to the remote; the whiteboard plugin and the profile store answer. */
    static boolean cmdSend(SessionCmdBean bean) {
        byte[] res = (byte[]) get(bean, "res");
        Cmd c = new Cmd((Short) get(bean, "pluginId"), (Short) get(bean, "msgType"),
                (Integer) get(bean, "wparam"), (Integer) get(bean, "lparam"),
                res == null ? null : res.clone());
        synchronized (LOCK) {
            if (state == ST_IDLE || peer == null) {
                return false;
            }
            peer.record("cmd", null, c.res, c.pluginId, c.msgType, c.wparam, c.lparam);
            // Client request (0,23): profile (wparam 0) delete (lparam 2); res holds the file name.
            if (c.pluginId == 0 && c.msgType == 23 && c.wparam == 0 && c.lparam == 2 && c.res != null) {
                int n = 0;
                while (n < c.res.length && c.res[n] != 0) {
                    n++;
                }
                peer.profile(new String(c.res, 0, n), null);
            }
            if (state == ST_RUNNING) {
                cmdQueue.addAll(WhiteboardPlugin.answer(peer, c));
                LOCK.notifyAll();
            }
            return true;
        }
    }

    static boolean dataSend(SessionDataBean bean) {
        byte[] data = (byte[]) get(bean, "data");
        synchronized (LOCK) {
            if (state == ST_IDLE || peer == null) {
                return false;
            }
            peer.record("data", null, data == null ? null : data.clone(), (Integer) get(bean, "pluginId"),
                    (Integer) get(bean, "msgType"), (Integer) get(bean, "datasize"));
            return true;
        }
    }

    // Input (kept while a connection is open; dropped otherwise, as nothing carries it)

    /** type 1 down / 2 up (Android key code, scan code or -1), 64 one UTF-16 char, 66 macro. */
    static void keyboard(int type, int code, int scan) {
        synchronized (LOCK) {
            if (state == ST_IDLE || peer == null) {
                return;
            }
            peer.record("key", null, null, type, code, scan);
            if (type == 64) {
                peer.typed((char) code);
                frame++;
            }
        }
    }

    static void mouse(int type, int x, int y, int button) {
        synchronized (LOCK) {
            if (state != ST_IDLE && peer != null) {
                peer.record("mouse", null, null, type, x, y, button);
            }
        }
    }

    /** Codes 5/6 left, 10 move, 16/17 touch carry the position packed as x | y << 16. */
    static void mouseX(int type, long xy, long extra) {
        synchronized (LOCK) {
            if (state == ST_IDLE || peer == null) {
                return;
            }
            peer.record("mouseX", null, null, type, xy, extra);
            if (type == 5 || type == 6 || type == 10 || type == 16 || type == 17) {
                int x = (int) (xy & 0xFFFF);
                int y = (int) ((xy >> 16) & 0xFFFF);
                peer.pointerAt(x, y);
                frame++;
                // A left click into the window's text area focuses it and the remote asks for
                // the keyboard (0,24,1); a click elsewhere takes the focus away (0,24,0).
                boolean inText = ScreenPicture.inTextArea(x, y, screenW, screenH);
                if (type == 5 && state == ST_RUNNING && inText != textFocus) {
                    textFocus = inText;
                    cmdQueue.add(new Cmd(0, 24, inText ? 1 : 0, 0, null));
                    LOCK.notifyAll();
                }
            }
        }
    }

    static void joystick(int eventId, long value, long joystickId) {
        synchronized (LOCK) {
            if (state != ST_IDLE && peer != null) {
                peer.record("joystick", null, null, eventId, value, joystickId);
            }
        }
    }

    static void clipboard(String text) {
        synchronized (LOCK) {
            if (state != ST_IDLE && peer != null) {
                peer.record("clipboard", text, null);
                peer.clipboard(text);
            }
        }
    }

    static void profileData(String name, int length, byte[] content) {
        synchronized (LOCK) {
            if (state == ST_IDLE || peer == null || content == null) {
                return;
            }
            byte[] copy = Arrays.copyOf(content, Math.min(Math.max(length, 0), content.length));
            peer.record("profile", name, copy, length);
            peer.profile(name, copy);
        }
    }

    static void benchmark(BenchmarkBean bm) {
        synchronized (LOCK) {
            if (state == ST_IDLE) {
                return;
            }
            bm.m_conn_type = connType;
            bm.m_fps = bm.m_fps_avg = 30;
            bm.m_rtt = bm.m_rtt_avg = 2;
            bm.m_ping = bm.m_ping_avg = 1;
            bm.m_bps = bm.m_bps_avg = 2000000;
        }
    }

    // Audio: the stand-in computer plays no sound

    static boolean audioInit(AudioFormatBean format) {
        synchronized (LOCK) {
            if (state == ST_IDLE) {
                return false;
            }
        }
        set(format, "frameSize", 1024);
        set(format, "sampleRate", 44100);
        set(format, "sampleBits", 16);
        set(format, "channels", 2);
        return true;
    }

    /** Waits up to 20 ms for samples; none come, so false. */
    static boolean audioRead() {
        synchronized (LOCK) {
            if (state != ST_IDLE) {
                try {
                    LOCK.wait(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return false;
        }
    }

    static boolean audioOpen() {
        synchronized (LOCK) {
            return state != ST_IDLE;
        }
    }

    static void audio(boolean on) {
        synchronized (LOCK) {
            audioOn = on;
        }
    }

    // Video

    /** Non-zero while a session runs. */
    static long renderObject() {
        synchronized (LOCK) {
            return state == ST_RUNNING ? 0x5E550000L + session : 0L;
        }
    }

    /** Number of the current picture, or -1 without a running session. Option 11 = 1 pauses. */
    static int frameNumber() {
        synchronized (LOCK) {
            if (state != ST_RUNNING) {
                return -1;
            }
            Integer paused = options.get(11);
            return paused != null && paused == 1 ? -2 : frame;
        }
    }

    /**
     * Draws the remote screen scaled into px (bw x bh, ARGB). Returns the frame number, or -1
     * without a running session. The first picture of a session sends 'video shown' (what 2).
     */
    static int drawFrame(int[] px, int bw, int bh) {
        RemoteComputer pc;
        int w;
        int h;
        int[] pointer;
        int typed;
        int f;
        long shownAfter = -1;
        synchronized (LOCK) {
            if (state != ST_RUNNING || peer == null) {
                return -1;
            }
            pc = peer;
            w = screenW;
            h = screenH;
            pointer = pc.pointer();
            typed = pc.typedCount();
            f = frame;
            if (!videoShown) {
                videoShown = true;
                shownAfter = System.currentTimeMillis() - startedAt;
            }
        }
        ScreenPicture.draw(px, bw, bh, w, h, pc.color, pointer[0], pointer[1], typed);
        if (shownAfter >= 0) {
            JNILib.sendMessage(2, (int) shownAfter, 0);
        }
        return f;
    }

    // Helpers

    private static File dataFile() {
        return DataFiles.find("stubs.engine.computers", "computers.properties");
    }

    static byte[] sha1(byte[] first, byte[] second) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(first);
            if (second != null) {
                md.update(second);
            }
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /** Reads a field by name, as JNI does (private fields included). */
    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("no field " + name + " in " + c.getName());
    }
}
