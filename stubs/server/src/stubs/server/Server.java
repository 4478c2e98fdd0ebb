// Replacement for the app's own server (the *.example hosts), for tests and the start command: entry points, routing, one port.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP routes by path (the app's URLs with scheme and host taken off, e.g. "l", "sop",
 * "aha/updateprofile", "chat.example/gp"); "sop" routes again by "gt"; a path no route names may
 * start with a prefix route's key ("join/ROOM"); an unrouted GET is a file (Files). Each reply is
 * one line of JSON with "r". The websockets (Java-WebSocket: chat "/e/...", call signalling
 * "/ws", voice rooms "/chatroom/...") answer on the same port: a small front socket hands each
 * connection to the HTTP server or, for an Upgrade request, to the websocket server; both of
 * those listen on loopback ports of their own.
 */
public final class Server {
    /** One route: a JSON map, a Req.Blob, or null for 404. */
    interface Route {
        Object run(Req q) throws Exception;
    }

    final State state = new State();
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Route> sop = new HashMap<>();
    /** Routes for every path that starts with the key ("join/" takes "join/ROOM"), tried in order. */
    final Map<String, Route> prefixes = new java.util.LinkedHashMap<>();
    /** Websocket handlers by the first path segment ("ws", "chatroom"); "e" is the chat socket. */
    final Map<String, Sock> sockets = new HashMap<>();

    /** One kind of websocket; every call runs under the state lock. */
    interface Sock {
        /** A new connection on the path's segments (parts[1] names the handler); false closes it. */
        boolean open(org.java_websocket.WebSocket c, String[] parts);

        void message(org.java_websocket.WebSocket c, String text);

        void close(org.java_websocket.WebSocket c);
    }
    /** Login "type": false = the app polls "e", true = the app uses the chat websocket. */
    volatile boolean socketMode;
    /** How long an "e" poll with nothing new waits for a message (0 = answer at once). */
    volatile long pollWaitMillis;
    /** How far the clock that login hands out ("ls", which the app takes as the server's time) runs ahead. */
    volatile long clockAhead;
    /** The host login hands out in "e" for the poll URL and the websocket. */
    static final String CHAT_HOST = "chat.example";
    static final InetAddress LOOPBACK = loopback();

    private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket");
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private ChatSocket ws;
    private ServerSocket front;

    private Server() {
        ChatRoutes.register(this);
        FriendRoutes.register(this);
        AccountRoutes.register(this);
        CallRoutes.register(this);
        RtcRoutes.register(this);
        ShopRoutes.register(this);
        RoomRoutes.register(this);
        MediaRoutes.register(this);
        TranslateRoutes.register(this);
        AnimRoutes.register(this);
        routes.put("sop", q -> {
            Route r = sop.get(q.get("gt", ""));
            return r == null ? null : r.run(q);
        });
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static Server start(int port) {
        Server s = new Server();
        try {
            if (System.getProperty("sun.net.httpserver.nodelay") == null) {
                System.setProperty("sun.net.httpserver.nodelay", "true"); // else each reply waits ~40 ms for an ACK
            }
            s.http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(s.pool);
            s.http.start();
            s.ws = ChatSocket.start(s);
            s.front = new ServerSocket();
            s.front.setReuseAddress(true);
            s.front.bind(new InetSocketAddress(LOOPBACK, port));
        } catch (IOException e) {
            s.stop();
            throw new UncheckedIOException(e);
        }
        s.pool.execute(s::accept);
        return s;
    }

    public int port() {
        return front.getLocalPort();
    }

    /** Login's "type" from now on: true = websocket, false = polling (the default). */
    public Server socketMode(boolean on) {
        socketMode = on;
        return this;
    }

    /** Lets an "e" poll with nothing new wait up to this long for a message. */
    public Server pollWait(long millis) {
        pollWaitMillis = millis;
        return this;
    }

    /** Lets the clock that login hands out run this far ahead of this machine's (the server's day). */
    public Server clockAhead(long millis) {
        clockAhead = millis;
        return this;
    }

    public void stop() {
        try {
            if (front != null) {
                front.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket c : open) {
            close(c);
        }
        if (http != null) {
            http.stop(0);
        }
        if (ws != null) {
            ws.halt();
        }
        pool.shutdownNow();
    }

    private static InetAddress loopback() {
        try {
            return InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.port());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().substring(1);
            Route route = routes.get(path);
            for (Map.Entry<String, Route> e : prefixes.entrySet()) {
                if (route == null && path.startsWith(e.getKey())) {
                    route = e.getValue();
                }
            }
            Object out;
            if (route == null) {
                out = "GET".equals(x.getRequestMethod()) ? Files.get(this, path) : null;
            } else {
                Req q = new Req(this, path, x);
                synchronized (state) {
                    try {
                        out = route.run(q);
                    } catch (Req.Fail f) {
                        out = Req.r(f.code);
                    }
                }
            }
            byte[] body;
            int status = 200;
            if (out instanceof Req.Blob) {
                body = ((Req.Blob) out).data;
                x.getResponseHeaders().set("Content-Type", ((Req.Blob) out).type);
            } else {
                if (out == null) {
                    status = 404;
                    out = Req.r(404);
                }
                body = (Json.of(out) + "\n").getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            x.sendResponseHeaders(status, body.length);
            x.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    // ---- the front port: HTTP or websocket by the first request's headers ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> splice(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void splice(Socket c) {
        open.add(c);
        Socket b = null;
        try {
            c.setTcpNoDelay(true);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!head.toString(StandardCharsets.ISO_8859_1).contains("\r\n\r\n") && head.size() < 65536) {
                int n = in.read(buf);
                if (n < 0) {
                    return;
                }
                head.write(buf, 0, n);
            }
            boolean upgrade = UPGRADE.matcher(head.toString(StandardCharsets.ISO_8859_1)).find();
            b = new Socket(LOOPBACK, upgrade ? ws.getPort() : http.getAddress().getPort());
            open.add(b);
            b.setTcpNoDelay(true);
            b.getOutputStream().write(head.toByteArray());
            Socket back = b;
            pool.execute(() -> pipe(in, back));
            pipe(b.getInputStream(), c);
        } catch (IOException ignored) {
            // the other side went away
        } finally {
            close(c);
            close(b);
        }
    }

    /** Copies until end of stream, then ends the output of to. */
    private static void pipe(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // closed
        }
    }

    private void close(Socket s) {
        if (s != null) {
            open.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }
}
