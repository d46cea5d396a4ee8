package stubs.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for a remote computer running the streamer, as the native engine (stffmpeg + iris-jni)
 * would reach it. The settings come from stubs/data/computers.properties; the input the app sends
 * during a session is kept here so that a run or a test can read it back.
 */
public final class RemoteComputer {

    /** One piece of input or one command that reached this computer. */
    public static final class Input {
        /** key, mouse, mouseX, joystick, clipboard, cmd, data, profile */
        public final String kind;
        public final long[] args;
        public final String text;
        public final byte[] bytes;

        Input(String kind, long[] args, String text, byte[] bytes) {
            this.kind = kind;
            this.args = args;
            this.text = text;
            this.bytes = bytes;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(kind);
            for (long a : args) {
                sb.append(' ').append(a);
            }
            if (text != null) {
                sb.append(" \"").append(text).append('"');
            }
            if (bytes != null) {
                sb.append(" [").append(bytes.length).append(" bytes]");
            }
            return sb.toString();
        }
    }

    // Settings (see the data file for their meaning)
    public final String id;
    public final String name;
    public final String uid;
    public final String address;
    public final int port;
    public final boolean online;
    public final byte[] mac;
    /** 5 Windows, 3 Mac, 4 Linux (ServerBean.macServerType) */
    public final int serverType;
    /** a.b.c.d packed into one int, as ServerInfoBean.version */
    public final int version;
    public final int width;
    public final int height;
    public final String account;
    public final String password;
    public final String devicePassword;
    public final String connectPassword;
    public final int forceAuth;
    public final String osUser;
    public final String osPassword;
    public final String osDomain;
    public final String personalCode;
    public final boolean busy;
    public final boolean tooOld;
    public final String scUuid;
    public final int workType;
    public final int netDevType;
    public final boolean lanSsl;
    public final boolean unicode;
    public final int color;
    public final String clipboardAtStart;
    /** the app's RDP type (ServerBean.getRdpType): 0 not an RDP computer, 1 RDP, 2 and up RDS */
    public final int rdpType;
    /** the data file's refusal: no-auth (602), no-license (605), no-run (606), or none */
    public final String whiteboard;
    private volatile boolean whiteboardLicensed;

    // Record
    private boolean woken;
    private int sessions;
    private String lastClient;
    private String lastOsUser;
    private String clipboard;
    private final StringBuilder typed = new StringBuilder();
    private int pointerX = -1;
    private int pointerY = -1;
    private final List<Input> inputs = new ArrayList<Input>();
    private final Map<String, byte[]> profiles = new LinkedHashMap<String, byte[]>();

    private RemoteComputer(String id, Properties p) {
        String k = "computer." + id + ".";
        this.id = id;
        name = p.getProperty(k + "name", id);
        uid = p.getProperty(k + "uid", "");
        address = p.getProperty(k + "address", "127.0.0.1");
        port = Integer.parseInt(p.getProperty(k + "port", "6783"));
        online = Boolean.parseBoolean(p.getProperty(k + "online", "true"));
        mac = parseMac(p.getProperty(k + "mac", "02:00:00:00:00:00"));
        serverType = osType(p.getProperty(k + "os", "windows"));
        version = packVersion(p.getProperty(k + "version", "1.0.0.0"));
        String[] screen = p.getProperty(k + "screen", "1280x800").split("x");
        width = Integer.parseInt(screen[0].trim());
        height = Integer.parseInt(screen[1].trim());
        account = p.getProperty(k + "account", "");
        password = p.getProperty(k + "password", "");
        devicePassword = p.getProperty(k + "devicePassword", "");
        connectPassword = p.getProperty(k + "connectPassword", "");
        forceAuth = Integer.parseInt(p.getProperty(k + "forceAuth", "0"));
        osUser = p.getProperty(k + "osUser", "");
        osPassword = p.getProperty(k + "osPassword", "");
        osDomain = p.getProperty(k + "osDomain", "");
        personalCode = p.getProperty(k + "personalCode", "");
        busy = Boolean.parseBoolean(p.getProperty(k + "busy", "false"));
        tooOld = Boolean.parseBoolean(p.getProperty(k + "tooOld", "false"));
        scUuid = p.getProperty(k + "scUuid", "");
        workType = Integer.parseInt(p.getProperty(k + "workType", "0"));
        netDevType = Integer.parseInt(p.getProperty(k + "netDevType", "0"));
        lanSsl = Boolean.parseBoolean(p.getProperty(k + "lanSsl", "false"));
        unicode = Boolean.parseBoolean(p.getProperty(k + "unicode", "true"));
        color = 0xFF000000 | Integer.parseInt(p.getProperty(k + "color", "3a6ea5"), 16);
        clipboardAtStart = p.getProperty(k + "clipboard", "");
        rdpType = Integer.parseInt(p.getProperty(k + "rdpType", "1"));
        whiteboard = p.getProperty(k + "whiteboard", "");
    }

    /**
     * The whiteboard plugin answers no-license until a test's own call licenses it here; no data
     * file value does.
     */
    public void grantWhiteboardLicence() {
        whiteboardLicensed = true;
    }

    boolean whiteboardLicensed() {
        return whiteboardLicensed;
    }

    /**
     * Reads the computers listed under "computers=" (comma separated ids) from a properties file.
     */
    static List<RemoteComputer> load(File file) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        List<RemoteComputer> list = new ArrayList<RemoteComputer>();
        for (String id : p.getProperty("computers", "").split(",")) {
            if (id.trim().length() > 0) {
                list.add(new RemoteComputer(id.trim(), p));
            }
        }
        return list;
    }

    private static byte[] parseMac(String text) {
        String[] parts = text.split("[:-]");
        byte[] b = new byte[6];
        for (int i = 0; i < 6 && i < parts.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    private static int osType(String os) {
        if ("mac".equalsIgnoreCase(os)) {
            return 3;
        } else if ("linux".equalsIgnoreCase(os)) {
            return 4;
        }
        return 5;
    }

    private static int packVersion(String text) {
        String[] parts = text.split("\\.");
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 8) | (i < parts.length ? (Integer.parseInt(parts[i]) & 0xFF) : 0);
        }
        return v;
    }

    // Read-back API (synchronized on the engine lock, as the engine writes it)

    /** Online in the data file, or woken by a Wake-on-LAN packet since. */
    public boolean isOnline() {
        synchronized (Engine.LOCK) {
            return online || woken;
        }
    }

    public boolean isWoken() {
        synchronized (Engine.LOCK) {
            return woken;
        }
    }

    /** Sessions granted (connects that returned 0). */
    public int sessions() {
        synchronized (Engine.LOCK) {
            return sessions;
        }
    }

    /** Device name of the last client that connected (SystemInfo.getDeviceName). */
    public String lastClient() {
        synchronized (Engine.LOCK) {
            return lastClient;
        }
    }

    /** OS account of the last granted connect. */
    public String lastOsUser() {
        synchronized (Engine.LOCK) {
            return lastOsUser;
        }
    }

    /** Last text the app put on this computer's clipboard. */
    public String clipboard() {
        synchronized (Engine.LOCK) {
            return clipboard;
        }
    }

    /** Characters typed as unicode keyboard events (type 64). */
    public String typedText() {
        synchronized (Engine.LOCK) {
            return typed.toString();
        }
    }

    /** Last absolute pointer position {x, y} in remote pixels, or {-1, -1}. */
    public int[] pointer() {
        synchronized (Engine.LOCK) {
            return new int[] { pointerX, pointerY };
        }
    }

    public List<Input> inputs() {
        synchronized (Engine.LOCK) {
            return new ArrayList<Input>(inputs);
        }
    }

    public List<Input> inputs(String kind) {
        List<Input> list = new ArrayList<Input>();
        for (Input i : inputs()) {
            if (i.kind.equals(kind)) {
                list.add(i);
            }
        }
        return list;
    }

    /** Gamepad profiles uploaded by the app (file name to content), less the deleted ones. */
    public Map<String, byte[]> profiles() {
        synchronized (Engine.LOCK) {
            return Collections.unmodifiableMap(new LinkedHashMap<String, byte[]>(profiles));
        }
    }

    public void clearInputs() {
        synchronized (Engine.LOCK) {
            inputs.clear();
            typed.setLength(0);
        }
    }

    @Override
    public String toString() {
        return name + " (" + uid + " " + address + ":" + port + ")";
    }

    // Engine side (called with Engine.LOCK held)

    void record(String kind, String text, byte[] bytes, long... args) {
        inputs.add(new Input(kind, args, text, bytes));
    }

    void wake() {
        woken = true;
    }

    void granted(String client, String osAccount) {
        sessions++;
        lastClient = client;
        lastOsUser = osAccount;
    }

    void typed(char c) {
        typed.append(c);
    }

    int typedCount() {
        return typed.length();
    }

    void pointerAt(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    void clipboard(String text) {
        clipboard = text;
    }

    void profile(String fileName, byte[] content) {
        if (content == null) {
            profiles.remove(fileName);
        } else {
            profiles.put(fileName, content);
        }
    }
}
