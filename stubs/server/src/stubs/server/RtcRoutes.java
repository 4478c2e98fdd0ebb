// Part of the replacement for the app's server (for tests and the start command): the call signalling server (room join, messages, leave, websocket).
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.WebSocket;

/**
 * The room server the call screens use (the app's room base plus "join/ROOM",
 * "message/ROOM/CLIENT", "leave/ROOM/CLIENT", all POST). The first to join a room is the
 * initiator; what it posts before the other side joins comes back in the joiner's "messages".
 * The websocket "/ws" takes {"cmd":"register","roomid","clientid"} and {"cmd":"send","msg"}; the
 * other client gets {"msg":..,"error":""}, held until it joins and registers. A room takes two clients.
 */
final class RtcRoutes implements Server.Sock {
    private final State st;
    /** Which room and client each registered socket stands for. */
    private final Map<WebSocket, String[]> bound = new HashMap<>();

    private RtcRoutes(State st) {
        this.st = st;
    }

    static void register(Server s) {
        RtcRoutes r = new RtcRoutes(s.state);
        s.prefixes.put("join/", RtcRoutes::join);
        s.prefixes.put("message/", RtcRoutes::message);
        s.prefixes.put("leave/", RtcRoutes::leave);
        s.sockets.put("ws", r);
    }

    private static Map<String, Object> result(String result, Object... kv) {
        Map<String, Object> m = Req.ok(kv);
        m.put("result", result);
        return m;
    }

    static Object join(Req q) {
        String id = q.rest("join/")[0];
        if (id.isEmpty()) {
            return result("ERROR");
        }
        State.Rtc room = q.st.rtc.computeIfAbsent(id, State.Rtc::new);
        if (room.clients.size() >= 2) {
            return result("FULL");
        }
        String client = q.st.newId(8);
        List<String> messages = new ArrayList<>();
        for (String other : room.clients) {
            messages.addAll(room.posted.getOrDefault(other, new ArrayList<>()));
        }
        boolean initiator = room.clients.isEmpty();
        room.clients.add(client);
        if (room.held.containsKey("")) {
            room.held.put(client, room.held.remove(""));
        }
        String host = q.host == null ? Server.LOOPBACK.getHostAddress() : q.host;
        Map<String, Object> params = new java.util.LinkedHashMap<>();
        params.put("is_initiator", Boolean.toString(initiator));
        params.put("room_id", id);
        params.put("client_id", client);
        params.put("wss_url", "ws://" + host + "/ws");
        params.put("wss_post_url", "http://" + host);
        params.put("messages", messages);
        return result("SUCCESS", "params", params);
    }

    /** The body (one JSON message) goes to the other client's socket, or waits for it. */
    static Object message(Req q) {
        String[] p = q.rest("message/");
        State.Rtc room = q.st.rtc.get(p[0]);
        if (room == null || p.length < 2 || !room.clients.contains(p[1])) {
            return result("UNKNOWN_ROOM");
        }
        String text = q.text();
        if (room.clients.size() < 2) {
            room.posted.computeIfAbsent(p[1], k -> new ArrayList<>()).add(text);
        } else {
            forward(room, p[1], text);
        }
        return result("SUCCESS");
    }

    static Object leave(Req q) {
        String[] p = q.rest("leave/");
        State.Rtc room = q.st.rtc.get(p[0]);
        if (room != null && p.length > 1 && room.clients.remove(p[1])) {
            room.posted.remove(p[1]);
            room.held.remove(p[1]);
            room.sockets.remove(p[1]);
            if (room.clients.isEmpty()) {
                q.st.rtc.remove(room.id);
            }
        }
        return result("SUCCESS");
    }

    /** To the other client's socket, or held until it registers ("" holds for a client yet to join). */
    private static void forward(State.Rtc room, String from, String msg) {
        String out = Json.of(Req.ok("msg", msg, "error", ""));
        if (room.clients.size() < 2) {
            room.held.computeIfAbsent("", k -> new ArrayList<>()).add(out);
        }
        for (String c : room.clients) {
            if (!c.equals(from)) {
                java.util.function.Consumer<String> sock = room.sockets.get(c);
                if (sock != null) {
                    sock.accept(out);
                } else {
                    room.held.computeIfAbsent(c, k -> new ArrayList<>()).add(out);
                }
            }
        }
    }

    @Override
    public boolean open(WebSocket c, String[] parts) {
        return true;
    }

    @Override
    public void message(WebSocket c, String text) {
        Map<String, Object> m = Json.object(text);
        String cmd = String.valueOf(m.get("cmd"));
        if (cmd.equals("register")) {
            String id = String.valueOf(m.get("roomid"));
            String client = String.valueOf(m.get("clientid"));
            State.Rtc room = st.rtc.get(id);
            if (room == null || !room.clients.contains(client)) {
                c.send(Json.of(Req.r(1, "msg", "", "error", "Unknown room or client")));
                return;
            }
            bound.put(c, new String[] {id, client});
            room.sockets.put(client, msg -> {
                if (c.isOpen()) {
                    c.send(msg);
                }
            });
            for (String held : room.held.getOrDefault(client, new ArrayList<>())) {
                c.send(held);
            }
            room.held.remove(client);
        } else if (cmd.equals("send")) {
            String[] b = bound.get(c);
            State.Rtc room = b == null ? null : st.rtc.get(b[0]);
            if (room == null) {
                c.send(Json.of(Req.r(1, "msg", "", "error", "Not registered")));
                return;
            }
            forward(room, b[1], String.valueOf(m.get("msg")));
        }
    }

    @Override
    public void close(WebSocket c) {
        String[] b = bound.remove(c);
        State.Rtc room = b == null ? null : st.rtc.get(b[0]);
        if (room != null) {
            room.sockets.remove(b[1]);
        }
    }
}
