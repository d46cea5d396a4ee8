package stubs.gateway;

import com.galsario.remote.soliton.SSGSocketBuilder;
import com.galsario.remote.soliton.SSGSocketWrapper;
import com.galsario.remote.soliton.SsgSocket;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * Stand-in for the local HTTP proxy on 127.0.0.1:1235 that the native engine serves while the app
 * runs behind the secure gateway (cloud/CloudClient and the engine's option 16 use it with the
 * SSG_ID/SSG_PWD launch extras). Each request goes through a tunnel that the app's own
 * soliton/SSGSocketBuilder.build() makes from SsgProxyInfo: CONNECT host:port is answered 200 and
 * then relayed; an absolute-form request (GET http://host:port/path) is sent on in origin form with
 * "Connection: close". When the gateway refuses the user or password the proxy answers 407, when
 * it can't be reached or refuses the target, 502.
 *
 * The engine stand-in starts it from JNILib.nativeSetContext (the engine's start, in
 * RemoteApp.onCreate); each call hands the port to the app started last.
 */
public final class LocalProxy implements Consumer<Socket> {

    public static final int PORT = 1235;

    /*
     * One port serves the whole JVM, while each Robolectric sandbox has its own app (and its own
     * copy of this class): the socket and the handler of the app started last are kept in the
     * system properties under these keys, as JDK types that every sandbox can use.
     */
    private static final String SOCKET_KEY = "stubs.gateway.LocalProxy.socket";
    private static final String HANDLER_KEY = "stubs.gateway.LocalProxy.handler";

    private static LocalProxy current;

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private LocalProxy() {
    }

    /**
     * Listens on 127.0.0.1:1235 unless it already does, and hands the connections to this app's
     * proxy from now on; null when another process holds the port.
     */
    public static LocalProxy ensureStarted() {
        Properties p = System.getProperties();
        synchronized (p) {
            Object socket = p.get(SOCKET_KEY);
            if (!(socket instanceof ServerSocket) || ((ServerSocket) socket).isClosed()) {
                final ServerSocket server;
                try {
                    server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
                } catch (BindException e) {
                    return null;
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                p.put(SOCKET_KEY, server);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        accept(server);
                    }
                }, "ssg-local-proxy");
                t.setDaemon(true);
                t.start();
            }
            synchronized (LocalProxy.class) {
                if (current == null) {
                    current = new LocalProxy();
                }
            }
            p.put(HANDLER_KEY, current);
            return current;
        }
    }

    /** "HOST:PORT ERRORCODE" of each tunnel asked for, in order. */
    public List<String> events() {
        return new ArrayList<String>(events);
    }

    @SuppressWarnings("unchecked")
    private static void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                final Object handler = System.getProperties().get(HANDLER_KEY);
                if (!(handler instanceof Consumer)) {
                    GatewayServer.close(s);
                    continue;
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((Consumer<Socket>) handler).accept(s);
                    }
                }, "ssg-local-proxy-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One client of the proxy. */
    @Override
    public void accept(Socket s) {
        try {
            handle(s);
        } catch (IOException e) {
            // the client went away
        } finally {
            GatewayServer.close(s);
        }
    }

    private void handle(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        final OutputStream out = s.getOutputStream();
        String head = GatewayServer.readHead(in);
        String[] line = head.substring(0, Math.max(0, head.indexOf("\r\n"))).split(" ");
        if (line.length < 3) {
            return;
        }
        boolean connect = "CONNECT".equalsIgnoreCase(line[0]);
        String target;
        String forward = null;
        if (connect) {
            target = line[1];
        } else {
            // absolute form: http://host[:port]/path
            String uri = line[1];
            if (!uri.startsWith("http://")) {
                answer(out, "400 Bad Request", "Absolute http URI or CONNECT expected.");
                return;
            }
            String rest = uri.substring(7);
            int slash = rest.indexOf('/');
            target = slash >= 0 ? rest.substring(0, slash) : rest;
            String path = slash >= 0 ? rest.substring(slash) : "/";
            if (target.indexOf(':') < 0) {
                target = target + ":80";
            }
            StringBuilder sb = new StringBuilder(line[0]).append(' ').append(path).append(' ').append(line[2])
                    .append("\r\n");
            String[] headers = head.split("\r\n");
            for (int i = 1; i < headers.length; i++) {
                String lower = headers[i].toLowerCase();
                if (headers[i].length() > 0 && !lower.startsWith("proxy-") && !lower.startsWith("connection:")) {
                    sb.append(headers[i]).append("\r\n");
                }
            }
            forward = sb.append("Connection: close\r\n\r\n").toString();
        }

        final SSGSocketWrapper tunnel = SSGSocketBuilder.build();
        SsgSocket.ErrorCode result = tunnel.connect(target);
        events.add(target + " " + result);
        switch (result) {
            case SSGSOCKET_ERR_NOERROR:
                break;
            case SSGSOCKET_ERR_AUTHFAILED:
            case SSGSOCKET_ERR_NEEDAUTH:
            case SSGSOCKET_ERR_DIFFAUTHSETTINGS:
                answer(out, "407 Proxy Authentication Required", "The gateway refused the user or password.");
                tunnel.disconnect();
                return;
            default:
                answer(out, "502 Bad Gateway", "No tunnel through the gateway: " + result);
                tunnel.disconnect();
                return;
        }

        try {
            if (connect) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } else {
                byte[] f = forward.getBytes(StandardCharsets.ISO_8859_1);
                tunnel.write(f, f.length);
            }
            final InputStream from = in;
            Thread up = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[8192];
                    int n;
                    try {
                        while ((n = from.read(buf)) > 0 && tunnel.write(buf, n)) {
                            // carried
                        }
                    } catch (IOException e) {
                        // the client went away
                    }
                }
            }, "ssg-local-proxy-up");
            up.setDaemon(true);
            up.start();
            byte[] buf = new byte[8192];
            int n;
            boolean any = false;
            while ((n = tunnel.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
                any = true;
            }
            if (!any && !connect) {
                answer(out, "502 Bad Gateway", "The gateway could not reach " + target + ".");
            }
        } finally {
            tunnel.disconnect();
        }
    }

    /** An answer of the proxy itself; the body is an errors document, as the cloud client reads one. */
    private static void answer(OutputStream out, String status, String message) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><errors><error>" + message
                + "</error></errors>").getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + "\r\n"
                + (status.startsWith("407") ? "Proxy-Authenticate: Basic realm=\"gateway\"\r\n" : "")
                + "Content-Type: application/xml; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
