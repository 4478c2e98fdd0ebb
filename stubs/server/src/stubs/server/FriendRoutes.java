// Part of the replacement for the app's server (for tests and the start command): friends, profiles, likes and blocks.
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Friend list (one-sided, like a contact book; "j" changes with it), profile look-ups, likes
 * ("zan") and blocks.
 */
final class FriendRoutes {
    private static final int PAGE = 50;

    private FriendRoutes() {
    }

    static void register(Server s) {
        s.routes.put("aha_ab", FriendRoutes::add);
        s.routes.put("aber", FriendRoutes::add);
        s.routes.put("aha_del", FriendRoutes::remove);
        s.sop.put("get_contacts", FriendRoutes::contacts);
        s.routes.put("guh", FriendRoutes::profiles);
        s.routes.put("chat.example/gp", FriendRoutes::profile);
        s.routes.put("gusn", FriendRoutes::byName);
        s.routes.put("api/getzan", FriendRoutes::likes);
        s.routes.put("api/zanuser", FriendRoutes::like);
        s.routes.put("api/remzan", FriendRoutes::forgetLikes);
        s.routes.put("api/blocklist", FriendRoutes::blockList);
        s.routes.put("aha/block", FriendRoutes::block);
    }

    /**
     * OptionsRequest "aha_ab" / KeyedSessionRequest "aber": puts "d" into my list. The other side
     * gets "nb" (someone added you) or, when it had me already (an accept), "na". Reply: d's
     * profile, my points "pp", "ts" and my list version "jj".
     */
    static Object add(Req q) {
        State.Account me = q.me();
        State.Account to = q.user("d");
        if (to == me) {
            return Req.r(121);
        }
        if (me.friends.add(to.id)) {
            me.friendVersion++;
            if (!to.blocks.contains(me.id)) {
                Map<String, Object> m = q.st.profile(me, to);
                m.put("e", to.friends.contains(me.id) ? "na" : "nb");
                q.st.deliver(to, m);
            }
        }
        Map<String, Object> r = Req.ok();
        r.putAll(q.st.profile(to, me));
        r.put("pp", me.points);
        r.put("ts", State.now());
        r.put("jj", me.j());
        return r;
    }

    /** DeleteRequest "aha_del": takes "d" off my list; "j" is the new list version. */
    static Object remove(Req q) {
        State.Account me = q.me();
        State.Account other = q.st.user(q.get("d"));
        if (other != null && me.friends.remove(other.id)) {
            me.friendVersion++;
        }
        return Req.ok("j", me.j());
    }

    /**
     * ContactsRequest (sop gt=get_contacts): my list. With d=1: "d" profiles and "l" ids; else "d"
     * ids. "st" per id: 2 = I have them, 3 = and they have me.
     */
    static Object contacts(Req q) {
        State.Account me = q.me();
        List<String> ids = q.st.page(me.friends, 0, Integer.MAX_VALUE);
        List<Object> st = new ArrayList<>();
        List<Object> profiles = new ArrayList<>();
        for (String id : ids) {
            State.Account o = q.st.user(id);
            st.add(o.friends.contains(me.id) ? 3 : 2);
            profiles.add(q.st.profile(o, me));
        }
        return "1".equals(q.get("d")) ? Req.ok("d", profiles, "l", ids, "st", st, "j", me.j())
                : Req.ok("d", ids, "st", st, "j", me.j());
    }

    /** OnlineStatusRequest "guh": profiles of the comma-separated ids in "d" that exist. */
    static Object profiles(Req q) {
        State.Account me = q.me();
        List<Object> d = new ArrayList<>();
        for (String id : q.get("d", "").split(",")) {
            State.Account o = q.st.user(id);
            if (o != null) {
                d.add(q.st.profile(o, me));
            }
        }
        return Req.ok("d", d);
    }

    /** ProfileRequest "chat.example/gp": the profile of "d". */
    static Object profile(Req q) {
        State.Account me = q.me();
        Map<String, Object> r = Req.ok();
        r.putAll(q.st.profile(q.user("d"), me));
        return r;
    }

    /** DataSubmitRequest "gusn": the profile of the user name (or id) "d"; 102 when none. */
    static Object byName(Req q) {
        State.Account me = q.me();
        String name = q.get("d", "");
        State.Account found = q.st.user(name);
        for (State.Account o : q.st.accounts.values()) {
            if (found == null && name.equalsIgnoreCase(String.valueOf(o.prof.get("sn")))) {
                found = o;
            }
        }
        if (found == null) {
            return Req.r(102);
        }
        Map<String, Object> r = Req.ok();
        r.putAll(q.st.profile(found, me));
        return r;
    }

    /** GetZanRequest: from offset "of", newest first; gt 0 who liked me, 1 whom I liked, 2 both ("d" received, "k" sent). */
    static Object likes(Req q) {
        State.Account me = q.me();
        List<Long> received = new ArrayList<>(me.likers.keySet());
        Collections.reverse(received);
        List<Long> sent = q.st.sentLikes(me);
        long of = q.num("of", 0);
        long gt = q.num("gt", 0);
        if (gt == 0 || gt == 1) {
            return Req.ok("d", q.st.page(gt == 1 ? sent : received, of, PAGE));
        }
        return Req.ok("d", q.st.page(received, of, PAGE), "k", q.st.page(sent, of, PAGE));
    }

    /** ZanUserRequest: I like "d" (o=1: I take it back). A new like tells d through {"e":"aha","k":"zan"}. */
    static Object like(Req q) {
        State.Account me = q.me();
        State.Account to = q.user("d");
        if ("1".equals(q.get("o"))) {
            to.likers.remove(me.id);
        } else if (to != me && to.likers.put(me.id, State.now()) == null && !to.blocks.contains(me.id)) {
            Map<String, Object> m = q.st.card(me, "aha");
            m.put("k", "zan");
            q.st.deliver(to, m);
        }
        return Req.ok("p", to.likers.size());
    }

    /** RemzanRequest: the comma-separated ids in "d"; gt=1 drops their likes of me, gt=0 takes back my likes of them. */
    static Object forgetLikes(Req q) {
        State.Account me = q.me();
        boolean received = q.num("gt", 1) == 1;
        for (String id : q.get("d", "").split(",")) {
            State.Account o = q.st.user(id);
            if (o != null) {
                (received ? me.likers : o.likers).remove(received ? o.id : me.id);
            }
        }
        return Req.ok();
    }

    /** BlockListRequest: ids I blocked, from "of". */
    static Object blockList(Req q) {
        State.Account me = q.me();
        return Req.ok("d", q.st.page(me.blocks, q.num("of", 0), PAGE));
    }

    /** BlockUserRequest: d=0 blocks "h", d=1 unblocks. A blocked user's messages and requests no longer reach me. */
    static Object block(Req q) {
        State.Account me = q.me();
        State.Account other = q.user("h");
        if ("1".equals(q.get("d"))) {
            me.blocks.remove(other.id);
        } else if (other != me) {
            me.blocks.add(other.id);
        }
        return Req.ok();
    }
}
