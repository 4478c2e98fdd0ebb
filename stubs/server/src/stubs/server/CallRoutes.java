// Part of the replacement for the app's server (for tests and the start command): random matches and friend calls.
package stubs.server;

import java.util.Iterator;
import java.util.Map;

/**
 * A call is a room id that both sides join on the signalling server (RtcRoutes). Random match
 * ("api/call", or "app/endcall" with sn=1 for the next partner): the caller is paired with the
 * oldest account still waiting (not blocked either way, seen in the last 5 minutes) and gets that
 * room ("d") and the partner's profile ("u"); the partner hears {"e":"aha","k":"matched"} in its
 * inbox. With nobody waiting the caller waits in a new room and gets "d" only. Friend calls ring
 * the callee with {"e":"aha","k":"friendcall"}; accept, decline and hang-up reach the other side
 * the same way ("accept", "frienddecline", "friendendcall"; a random call's end is "exit").
 */
final class CallRoutes {
    private static final long STALE = 5 * 60 * 1000L;

    private CallRoutes() {
    }

    static void register(Server s) {
        s.routes.put("api/call", q -> match(q, q.me()));
        s.routes.put("app/endcall", CallRoutes::end);
        s.routes.put("app/startcall", CallRoutes::start);
        s.routes.put("app/friendcall", CallRoutes::friendCall);
        s.routes.put("aha/accept", CallRoutes::accept);
        s.routes.put("app/frienddecline", q -> decline(q, "frienddecline", "gt"));
        s.routes.put("app/decline", q -> decline(q, "exit", "k"));
        s.routes.put("app/friendend", q -> decline(q, "friendendcall", null));
    }

    /** CallRequest / EndCallRequest sn=1: a partner's room and profile, or a room to wait in. */
    static Object match(Req q, State.Account me) {
        State st = q.st;
        String mine = st.waiting.remove(me.id);
        for (Iterator<Map.Entry<Long, String>> it = st.waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, String> e = it.next();
            State.Account peer = st.accounts.get(e.getKey());
            State.Call c = st.calls.get(e.getValue());
            if (peer == null || c == null || c.stage != 0 || State.now() - peer.lastSeen > STALE) {
                it.remove();
                continue;
            }
            if (peer.blocks.contains(me.id) || me.blocks.contains(peer.id)) {
                continue;
            }
            it.remove();
            if (mine != null) {
                st.calls.get(mine).stage = 2;
            }
            c.b = me;
            c.stage = 1;
            Map<String, Object> m = st.card(me, "aha");
            m.put("k", "matched");
            m.put("d", c.room);
            m.put("u", Json.of(st.profile(me, peer)));
            st.deliver(peer, m);
            return Req.ok("d", c.room, "u", st.profile(peer, me), "ts", State.now());
        }
        if (mine == null) {
            mine = st.newId(10);
            st.calls.put(mine, new State.Call(mine, false, me));
        }
        st.waiting.put(me.id, mine);
        return Req.ok("d", mine, "ts", State.now());
    }

    /** EndCallRequest: "d" room, "du" seconds. The partner hears "exit"; sn=1 asks for the next partner at once. */
    static Object end(Req q) {
        State.Account me = q.me();
        String room = q.get("d", "");
        State.Call c = q.st.calls.get(room);
        if (room.equals(q.st.waiting.get(me.id))) {
            q.st.waiting.remove(me.id);
        }
        if (c != null && !c.friend && c.stage != 2 && (c.a == me || c.b == me)) {
            finish(q.st, c, me, "exit", null, 0);
        }
        return "1".equals(q.get("sn")) ? match(q, me) : Req.ok("ts", State.now());
    }

    /** StartCallRequest: the call "d" is connected; "pts"/"ts" carry the points. */
    static Object start(Req q) {
        State.Account me = q.me();
        State.Call c = q.st.calls.get(q.get("d", ""));
        if (c != null && (c.a == me || c.b == me) && c.stage == 1 && c.started == 0) {
            c.started = State.now();
        }
        return Req.ok("pts", me.points, "ts", State.now());
    }

    /** FriendCallRequest: "t" is called ("gt" 0 video, 1 voice); 201 unless t keeps me in its friend list. */
    static Object friendCall(Req q) {
        State.Account me = q.me();
        State.Account to = q.user("t");
        if (to == me || !to.friends.contains(me.id) || to.blocks.contains(me.id)) {
            return Req.r(201);
        }
        State.Call c = new State.Call(q.st.newId(10), true, me);
        c.b = to;
        c.gt = (int) q.num("gt", 0);
        q.st.calls.put(c.room, c);
        Map<String, Object> m = q.st.card(me, "aha");
        m.put("k", "friendcall");
        m.put("d", c.room);
        m.put("gt", c.gt);
        m.put("u", Json.of(q.st.profile(me, to)));
        q.st.deliver(to, m);
        return Req.ok("d", c.room, "ts", State.now());
    }

    /** AcceptRequest: "d" room. 211 no such call, 204 the caller hung up, 208 answered already. */
    static Object accept(Req q) {
        State.Account me = q.me();
        State.Call c = q.st.calls.get(q.get("d", ""));
        if (c == null) {
            return Req.r(211);
        }
        if (c.stage == 2) {
            return Req.r(204);
        }
        if (c.stage == 1 || c.a == me) {
            return Req.r(208);
        }
        c.b = me;
        c.stage = 1;
        Map<String, Object> m = q.st.card(me, "aha");
        m.put("k", "accept");
        m.put("d", c.room);
        m.put("u", Json.of(q.st.profile(me, c.a)));
        q.st.deliver(c.a, m);
        return Req.ok("ts", State.now());
    }

    /** Decline or hang-up of call "d": it ends, and the other side hears {"e":"aha","k":kind,"d":room[,"gt":reason]}. */
    static Object decline(Req q, String kind, String reasonKey) {
        State.Account me = q.me();
        State.Call c = q.st.calls.get(q.get("d", ""));
        if (c != null && c.stage != 2 && (c.a == me || c.b == me)) {
            finish(q.st, c, me, kind, reasonKey == null ? null : "gt", q.num(reasonKey == null ? "" : reasonKey, 0));
        }
        return Req.ok("ts", State.now());
    }

    private static void finish(State st, State.Call c, State.Account me, String kind, String reasonKey, long reason) {
        c.stage = 2;
        if (c.room.equals(st.waiting.get(c.a.id))) {
            st.waiting.remove(c.a.id);
        }
        State.Account other = c.other(me);
        if (other != null && !other.blocks.contains(me.id)) {
            Map<String, Object> m = st.card(me, "aha");
            m.put("k", kind);
            m.put("d", c.room);
            if (reasonKey != null) {
                m.put(reasonKey, reason);
            }
            st.deliver(other, m);
        }
    }
}
