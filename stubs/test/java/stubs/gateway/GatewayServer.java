package stubs.gateway;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

import javax.net.ssl.SSLServerSocket;

import stubs.net.DataFiles;
import stubs.net.TestCertificate;

/**
 * Stand-in for the secure gateway (SSG) that soliton/SsgSocket and SSGSocketWrapper talk to: a
 * TLS server on a free loopback port (stand-in certificate, trusted by this JVM only) that speaks
 * the 'SlSP' handshake of the soliton header classes and then relays the tunnel to the target the
 * client names. Users and passwords come from stubs/data/gateway.properties.
 *
 * Messages, as the client reads them (big-endian, each sent in one write):
 * - client hello, 28 bytes (SsgPacketHeader); client flags 00 02 ask for the policy only.
 * - auth challenge, 16 bytes: magic, length, type 2, byte 9 = 0, 2 reserved, int code (SsgAuthHeader).
 * - auth request: magic, length, type, 3 reserved, short user length, short password length, user,
 *   password (SsgRequestHeader).
 * - session answer, 28 bytes: magic, length, type 1, byte 9 = 1, short flags, int result (0 granted),
 *   8-byte session key, int checksum (SsgSessionHeader).
 * - policy answer: magic, length, int session id 0, policy text (SsgShortHeader).
 * - then [session key]"HEAD host:port HTTP/1.1 ..." answered by [session key]"HTTP/1.1 200 OK" (502
 *   when the target can't be reached), then "GET host:port HTTP/1.1" without the key, after which
 *   the bytes are relayed both ways until one side closes.
 */
public final class GatewayServer {

    public static final String DATA_PROPERTY = "stubs.gateway.data";
    private static final byte[] MAGIC = {'S', 'l', 'S', 'P'};

    private static GatewayServer shared;

    private final Map<String, String> users = new HashMap<String, String>();
    private final boolean auth;
    private final String policy;
    private final SSLServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private GatewayServer(Properties data) throws Exception {
        for (String id : data.getProperty("users", "").split(",")) {
            if (id.trim().length() > 0) {
                String k = "user." + id.trim() + ".";
                users.put(data.getProperty(k + "name", id.trim()), data.getProperty(k + "password", ""));
            }
        }
        auth = Boolean.parseBoolean(data.getProperty("auth", "true"));
        policy = data.getProperty("policy", "");
        server = (SSLServerSocket) TestCertificate.serverContext().getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "gateway-stand-in");
        t.setDaemon(true);
        t.start();
    }

    /** Starts a stand-in on stubs/data/gateway.properties (or the file named by stubs.gateway.data). */
    public static GatewayServer start() throws Exception {
        return start(dataFile());
    }

    public static GatewayServer start(File dataFile) throws Exception {
        Properties p = new Properties();
        InputStream in = new FileInputStream(dataFile);
        try {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        return new GatewayServer(p);
    }

    /** The stand-in of this class loader, started on first use and kept for later tests. */
    public static synchronized GatewayServer shared() throws Exception {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** "session USER", "refused USER", "policy", "relay HOST:PORT" or "no route HOST:PORT", in order. */
    public List<String> events() {
        return new ArrayList<String>(events);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            session(s);
                        } catch (IOException e) {
                            // the client went away
                        } finally {
                            close(s);
                        }
                    }
                }, "gateway-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void session(Socket s) throws IOException {
        BufferedInputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        while (true) {
            byte[] hello = readMessage(in);
            if (hello.length < 28) {
                return;
            }
            if ((hello[21] & 0x02) != 0) {
                // policy only: SsgShortHeader
                byte[] text = policy.getBytes(StandardCharsets.UTF_8);
                ByteBuffer b = ByteBuffer.allocate(12 + text.length);
                b.put(MAGIC).putInt(12 + text.length).putInt(0).put(text);
                send(out, b.array());
                events.add("policy");
                continue;
            }
            String user = null;
            if (auth) {
                ByteBuffer c = ByteBuffer.allocate(16);
                c.put(MAGIC).putInt(16).put((byte) 2).put((byte) 0).putShort((short) 0).putInt(1);
                send(out, c.array());
                byte[] req = readMessage(in);
                if (req.length < 16) {
                    return;
                }
                ByteBuffer r = ByteBuffer.wrap(req);
                int userLength = r.getShort(12);
                int passwordLength = r.getShort(14);
                if (16 + userLength + passwordLength > req.length || userLength < 0 || passwordLength < 0) {
                    return;
                }
                user = new String(req, 16, userLength, StandardCharsets.UTF_8);
                String password = new String(req, 16 + userLength, passwordLength, StandardCharsets.UTF_8);
                if (!users.containsKey(user) || !users.get(user).equals(password)) {
                    send(out, sessionAnswer(1, new byte[8]));
                    events.add("refused " + user);
                    return;
                }
            }
            byte[] key = new byte[8];
            while (key[0] == 0) {
                random.nextBytes(key);
            }
            send(out, sessionAnswer(0, key));
            events.add("session " + user);
            relay(s, in, out, key);
            return;
        }
    }

    /** The tunnel: HEAD (keyed) opens the target, GET starts the relay. */
    private void relay(Socket s, InputStream in, OutputStream out, byte[] key) throws IOException {
        byte[] prefix = new byte[8];
        new DataInputStream(in).readFully(prefix);
        String head = readHead(in);
        if (!Arrays.equals(prefix, key) || !head.startsWith("HEAD ")) {
            return;
        }
        String target = target(head);
        Socket to = null;
        String status = "502 Bad Gateway";
        try {
            int colon = target.lastIndexOf(':');
            InetAddress address = InetAddress.getByName(target.substring(0, colon));
            if (!address.isLoopbackAddress()) {
                status = "403 Forbidden";
            } else {
                to = new Socket();
                to.connect(new InetSocketAddress(address, Integer.parseInt(target.substring(colon + 1))), 10000);
                status = "200 OK";
            }
        } catch (Exception e) {
            to = null;
        }
        events.add((to != null ? "relay " : "no route ") + target);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(key);
        answer.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: keep-alive\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        send(out, answer.toByteArray());
        if (to == null) {
            return;
        }
        try {
            if (!readHead(in).startsWith("GET ")) {
                return;
            }
            final Socket target2 = to;
            final Socket client = s;
            final OutputStream back = out;
            Thread down = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pump(target2.getInputStream(), back);
                    } catch (IOException e) {
                        // closed
                    } finally {
                        // the target is done: so is the tunnel
                        close(target2);
                        close(client);
                    }
                }
            }, "gateway-relay");
            down.setDaemon(true);
            down.start();
            pump(in, to.getOutputStream());
        } finally {
            close(to);
        }
    }

    /** host:port from the request line's target: host:port, /host:port or scheme://host:port/... */
    private static String target(String head) {
        String t = head.split(" ")[1];
        int scheme = t.indexOf("://");
        if (scheme >= 0) {
            t = t.substring(scheme + 3);
        }
        while (t.startsWith("/")) {
            t = t.substring(1);
        }
        int slash = t.indexOf('/');
        return slash >= 0 ? t.substring(0, slash) : t;
    }

    private static byte[] sessionAnswer(int result, byte[] key) {
        CRC32 crc = new CRC32();
        crc.update(key);
        ByteBuffer b = ByteBuffer.allocate(28);
        b.put(MAGIC).putInt(28).put((byte) 1).put((byte) 1).putShort((short) 0).putInt(result).put(key)
                .putInt((int) crc.getValue());
        return b.array();
    }

    /** One 'SlSP' message: magic and length, then the rest of the length. */
    private static byte[] readMessage(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        byte[] head = new byte[8];
        try {
            d.readFully(head);
        } catch (EOFException e) {
            return new byte[0];
        }
        int length = ByteBuffer.wrap(head).getInt(4);
        if (!Arrays.equals(Arrays.copyOf(head, 4), MAGIC) || length < 8 || length > 65536) {
            return new byte[0];
        }
        byte[] msg = Arrays.copyOf(head, length);
        d.readFully(msg, 8, length - 8);
        return msg;
    }

    /** An HTTP head up to the blank line, read byte by byte so nothing after it is taken. */
    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            b.write(c);
            byte[] a = b.toByteArray();
            int n = a.length;
            if (n >= 4 && a[n - 4] == '\r' && a[n - 3] == '\n' && a[n - 2] == '\r' && a[n - 1] == '\n') {
                break;
            }
            if (n > 65536) {
                throw new IOException("head too long");
            }
        }
        return b.toString("ISO-8859-1");
    }

    private static void send(OutputStream out, byte[] msg) throws IOException {
        out.write(msg);
        out.flush();
    }

    static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private static File dataFile() {
        File f = DataFiles.find(DATA_PROPERTY, "gateway.properties");
        if (f == null) {
            throw new IllegalStateException("no stubs/data/gateway.properties above " + System.getProperty("user.dir"));
        }
        return f;
    }

    /** Serves until the process ends: java stubs.gateway.GatewayServer [data file]. */
    public static void main(String[] args) throws Exception {
        GatewayServer g = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println("gateway stand-in: " + g.host() + ":" + g.port());
        Thread.sleep(Long.MAX_VALUE);
    }
}
