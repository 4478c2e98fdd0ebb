// Part of the replacement for the app's server (for tests and the start command): sign-in, the message poll and sending.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Login "l", poll "e", text "s", stamp (sop gt=stamp) and chat pictures "api/sp". */
final class ChatRoutes {
    private ChatRoutes() {
    }

    static void register(Server s) {
        s.routes.put("l", ChatRoutes::login);
        s.routes.put("e", ChatRoutes::poll);
        s.routes.put("s", ChatRoutes::message);
        s.routes.put("api/sp", ChatRoutes::picture);
        s.sop.put("stamp", ChatRoutes::stamp);
    }

    /**
     * LoginRequest: the account is found by login type + "pwd" (or by device "h" when there is no
     * pwd) and made on first sight from the login's profile fields. A new session each time.
     */
    static Object login(Req q) {
        String pwd = q.get("pwd", "");
        String dev = q.get("h", "");
        if (pwd.isEmpty() && dev.isEmpty()) {
            return Req.r(119);
        }
        State.Account a = q.st.account(pwd.isEmpty() ? "device:" + dev : q.get("lt", "0") + ":" + pwd);
        Map<String, Object> prof = a.prof;
        if (prof.isEmpty()) {
            prof.put("n", q.get("n", ""));
            prof.put("g", (int) q.num("g", 0));
            for (String k : new String[] {"c", "em"}) {
                if (q.get(k) != null) {
                    prof.put(k, q.get(k));
                }
            }
            if (q.num("bir", 0) != 0) {
                prof.put("bir", q.num("bir", 0));
            }
        }
        if (q.get("lan") != null) {
            prof.put("lan", q.get("lan"));
        }
        if (q.get("tz") != null) {
            prof.put("tz", (int) q.num("tz", 0));
        }
        if (q.get("k") != null) {
            a.push = q.get("k");
        }
        a.lastSeen = State.now();
        Map<String, Object> r = Req.ok("s", q.st.newSession(a), "h", a.hid(), "ut", 0, "vip", 0, "nn", 0,
                "low", 0, "ts", State.now(), "ls", State.now() + q.srv.clockAhead, "pts", a.points, "j", a.j(), "v", 0, "vn", 0,
                "type", q.srv.socketMode ? "w" : "n", "e", Server.CHAT_HOST, "l", Long.toString(a.acked),
                "n", prof.get("n"), "g", prof.get("g"), "img", prof.getOrDefault("img", ""),
                "zc", a.likers.size(), "zs", q.st.sentLikes(a).size(), "ngr", 0, "c2", a.crystals, "hob", prof.getOrDefault("hob", ""),
                "ed", Crypto.WRAPPED_KEY);
        if (prof.containsKey("c")) {
            r.put("c", prof.get("c"));
        }
        if ("2".equals(q.get("rb"))) {
            r.put("pk", Crypto.WRAPPED_KEY);
        }
        return r;
    }

    /** ListRequest: messages after cursor "l" (login's "l" at first); the reply's "l" is the next cursor. */
    static Object poll(Req q) throws InterruptedException {
        State.Account a = q.me();
        long cursor = q.num("l", a.acked);
        if (cursor < 0 || cursor > a.seq) {
            cursor = a.acked;
        }
        List<State.Msg> out = q.st.after(a, cursor);
        long until = State.now() + q.srv.pollWaitMillis;
        while (out.isEmpty() && State.now() < until && q.st.accounts.get(a.id) == a) {
            q.st.wait(Math.max(1, until - State.now()));
            out = q.st.after(a, cursor);
        }
        List<Object> d = new ArrayList<>();
        for (State.Msg x : out) {
            d.add(x.m);
            cursor = x.seq;
        }
        return Req.ok("ts", State.now(), "d", d, "l", Long.toString(cursor));
    }

    /** MessageRequest: text "d" (and "d2") to "t"; the peer gets {"e":"n", ...} unless it blocked the sender. */
    static Object message(Req q) {
        State.Account me = q.me();
        State.Account to = q.user("t");
        Map<String, Object> m = q.st.card(me, "n");
        m.put("d", q.get("d", ""));
        if (q.get("d2") != null) {
            m.put("d2", q.get("d2"));
        }
        send(q, me, to, m);
        return Req.ok("ts", State.now());
    }

    /** MessageStampRequest: a stamp "d" to "t", delivered as the text "W://" + d. */
    static Object stamp(Req q) {
        State.Account me = q.me();
        State.Account to = q.user("t");
        Map<String, Object> m = q.st.card(me, "n");
        m.put("d", "W://" + q.get("d", ""));
        send(q, me, to, m);
        return Req.ok("ts", State.now(), "pts", me.points);
    }

    /** ImageUploadRequest: parts "i" (picture) and "p" (thumbnail) to "t"; the peer gets {"e":"np","d":id}. */
    static Object picture(Req q) {
        State.Account me = q.me();
        State.Account to = q.user("t");
        byte[] img = q.parts.get("i");
        if (img == null) {
            return Req.r(1);
        }
        String id = q.st.newFileName("sp", me);
        q.st.files.put(id, img);
        q.st.files.put(id + "_s", q.parts.getOrDefault("p", img));
        Map<String, Object> m = q.st.card(me, "np");
        m.put("d", id);
        send(q, me, to, m);
        return Req.ok("ts", State.now(), "d", id);
    }

    private static void send(Req q, State.Account me, State.Account to, Map<String, Object> m) {
        if (!to.blocks.contains(me.id)) {
            q.st.deliver(to, m);
        }
    }
}
