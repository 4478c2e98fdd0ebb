// Part of the replacement for the app's server (for tests and the start command): the websocket server (the chat socket "/e/SESSION/TS", other paths to their handlers).
package stubs.server;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * ChatSocketClient's protocol: the client sends "ini", gets {"r":200} (or {"r":44} for a session
 * that is not known, which makes the app sign in again), then gets {"r":0,"d":[...],"ts":..,"l":cursor}
 * whenever its inbox has news; it answers "ack"+cursor and sends "kpl" to keep alive. Other first
 * path segments go to the Server.Sock registered for them (call signalling, voice rooms).
 */
final class ChatSocket extends WebSocketServer {
    private final Server srv;
    private final CountDownLatch started = new CountDownLatch(1);

    /** What one connection is: its session, and the last cursor sent on it (-1 before "ini"). */
    private static final class Peer {
        final String sid;
        long sent = -1;

        Peer(String sid) {
            this.sid = sid;
        }
    }

    private ChatSocket(Server srv) {
        super(new InetSocketAddress(Server.LOOPBACK, 0));
        this.srv = srv;
        setReuseAddr(true);
        setDaemon(true);
    }

    static ChatSocket start(Server srv) {
        ChatSocket ws = new ChatSocket(srv);
        srv.state.onDeliver = ws::push;
        ws.start();
        try {
            ws.started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ws;
    }

    void halt() {
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake hs) {
        String[] parts = hs.getResourceDescriptor().split("[/?]");
        Server.Sock other = parts.length > 1 ? srv.sockets.get(parts[1]) : null;
        if (other != null) {
            conn.setAttachment(other);
            synchronized (srv.state) {
                if (!other.open(conn, parts)) {
                    conn.setAttachment(null);
                    conn.close(1008, "refused");
                }
            }
            return;
        }
        if (parts.length < 3 || !parts[1].equals("e")) {
            conn.close(1008, "unknown path");
            return;
        }
        conn.setAttachment(new Peer(java.net.URLDecoder.decode(parts[2], java.nio.charset.StandardCharsets.UTF_8)));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Object at = conn.getAttachment();
        if (at instanceof Server.Sock) {
            synchronized (srv.state) {
                ((Server.Sock) at).message(conn, text);
            }
            return;
        }
        if (!(at instanceof Peer)) {
            return;
        }
        Peer peer = (Peer) at;
        synchronized (srv.state) {
            State.Account a = srv.state.session(peer.sid);
            if (a == null) {
                conn.send(Json.of(Req.r(44)));
                conn.close();
                return;
            }
            a.lastSeen = State.now();
            if (text.equals("ini")) {
                conn.send(Json.of(Req.r(200)));
                peer.sent = a.acked;
                flush(conn, peer, a);
            } else if (text.startsWith("ack")) {
                try {
                    srv.state.after(a, Long.parseLong(text.substring(3).trim()));
                } catch (NumberFormatException ignored) {
                    // not a cursor
                }
            }
        }
    }

    /** Called under the state lock when a's inbox got a message. */
    private void push(State.Account a) {
        for (WebSocket conn : getConnections()) {
            Object at = conn.getAttachment();
            Peer peer = at instanceof Peer ? (Peer) at : null;
            if (peer != null && peer.sent >= 0 && srv.state.session(peer.sid) == a) {
                flush(conn, peer, a);
            }
        }
    }

    private void flush(WebSocket conn, Peer peer, State.Account a) {
        List<Object> d = new ArrayList<>();
        for (State.Msg m : a.inbox) {
            if (m.seq > peer.sent) {
                d.add(m.m);
                peer.sent = m.seq;
            }
        }
        if (!d.isEmpty() && conn.isOpen()) {
            Map<String, Object> r = Req.ok("d", d, "ts", State.now(), "l", Long.toString(peer.sent));
            conn.send(Json.of(r));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Object at = conn.getAttachment();
        if (at instanceof Server.Sock) {
            synchronized (srv.state) {
                ((Server.Sock) at).close(conn);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            started.countDown();
        }
    }
}
