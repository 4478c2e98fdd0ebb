// Part of the replacement for the app's server (for tests and the start command): voice rooms (the "chatroom/..." calls and the room websocket).
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.WebSocket;

/**
 * One room per owner; its key and every member's key are "a_" + account id. The websocket
 * "chatroom/SESSION/a" carries commands {"cmd", "k" room key, "m" tag, ...}; each reply echoes "m"
 * with "r" (0 ok, 417 ok with password, 416 password needed or wrong, 421 no room, 424 blocked,
 * 403 not the owner or an admin, 413 muted, 120 points short, 1 seat taken or closed). The room's
 * other sockets get events {"e": msg | join | leave | up | down | gift | edit | block | adm |
 * update | ban}. A room gift costs the suffix of its id ("3_30": 30 points) times the count.
 */
final class RoomRoutes implements Server.Sock {
    private static final int PAGE = 20;
    private static final String[] MUSIC = {"Sunny_Day", "City_Run", "Night_Drive", "Slow_Tide", "Warm_Rain", "Green_Hill"};
    private final State st;
    /** Each socket's account, and the room it joined ("" for none). */
    private final Map<WebSocket, Object[]> socks = new HashMap<>();

    private RoomRoutes(State st) {
        this.st = st;
    }

    static void register(Server s) {
        RoomRoutes rr = new RoomRoutes(s.state);
        s.sockets.put("chatroom", rr);
        s.routes.put("chatroom/gp", RoomRoutes::profile);
        s.routes.put("chatroom/search", RoomRoutes::search);
        s.routes.put("chatroom/search_name", RoomRoutes::search);
        s.routes.put("chatroom/myl", RoomRoutes::followed);
        s.routes.put("chatroom/create", RoomRoutes::create);
        s.routes.put("chatroom/update", rr::update);
        s.routes.put("chatroom/gr", RoomRoutes::info);
        s.routes.put("chatroom/follow", q -> follow(q, true));
        s.routes.put("chatroom/unfollow", q -> follow(q, false));
        s.routes.put("chatroom/remove_follow", RoomRoutes::removeFollower);
        s.routes.put("chatroom/block", rr::block);
        s.routes.put("chatroom/set_admin", rr::setAdmin);
        s.routes.put("chatroom/cr", RoomRoutes::followers);
        s.routes.put("chatroom/bonus", RoomRoutes::bonus);
        s.routes.put("chatroom/g_h", RoomRoutes::giftHistory);
        s.routes.put("chatroom/grank", RoomRoutes::rank);
        s.routes.put("chatroom/music_list", RoomRoutes::music);
        s.routes.put("chatroom/giftlist", RoomRoutes::giftList);
        s.routes.put("chatroom/ua", RoomRoutes::uploadUrl);
        s.routes.put("chatroom/gu", RoomRoutes::users);
        s.prefixes.put("rm/", RoomRoutes::upload);
        s.prefixes.put("0music/", RoomRoutes::musicFile);
    }

    static String key(State.Account a) {
        return "a_" + a.id;
    }

    private static State.Account account(State st, String key) {
        return key == null ? null : st.user(key.startsWith("a_") ? key.substring(2) : key);
    }

    private static State.VRoom room(Req q) {
        State.VRoom r = q.st.vrooms.get(q.get("k", ""));
        if (r == null) {
            throw new Req.Fail(421);
        }
        return r;
    }

    private static boolean manages(State.VRoom r, String who) {
        return key(r.owner).equals(who) || r.admins.contains(who);
    }

    static Map<String, Object> summary(State.VRoom r) {
        Map<String, Object> m = Req.map("k", r.key);
        m.putAll(r.info);
        m.put("pwd", "".equals(r.info.get("pwd")) ? 0 : 1);
        m.put("u", r.members.size());
        m.put("ts", r.created);
        m.put("ls", r.active);
        m.put("exp", r.exp);
        m.put("fc", r.followers.size());
        return m;
    }

    static Map<String, Object> detail(State.VRoom r) {
        Map<String, Object> m = summary(r);
        m.put("u", new ArrayList<>(r.members.values()));
        m.put("ul", r.members.size());
        Map<String, Object> up = new LinkedHashMap<>();
        for (int i = 0; i < r.seats.length; i++) {
            if (r.seats[i] != null) {
                up.put(Integer.toString(i), r.seats[i]);
            }
        }
        m.put("up", up);
        m.put("adm", new ArrayList<>(r.admins));
        m.put("b", new ArrayList<>(r.blocked));
        m.put("fl", 0);
        return m;
    }

    /** RoomProfileRequest: "t" (a member key, or me): "d" {h, exp, crystal, gold, ut, lc, p}, "k" its room, "info" avatar hosts. */
    static Object profile(Req q) {
        State.Account me = q.me();
        State.Account who = q.get("t", "").isEmpty() ? me : account(q.st, q.get("t"));
        if (who == null) {
            return Req.r(102);
        }
        Map<String, Object> r = Req.ok("d", Req.map("h", key(who), "exp", who.exp, "crystal", who.crystals, "gold", who.points,
                "ut", 0, "lc", 1 + who.exp / 1000, "p", who.likers.size()),
                "info", List.of(Req.map("type", "a", "img", "avatars.cdn.example", "id", 3)));
        State.VRoom room = q.st.vrooms.get(key(who));
        if (room != null) {
            r.put("k", summary(room));
        }
        return r;
    }

    /** UserInfoRequest: the profiles of the keys in "hs" (comma-joined), grouped by key prefix under "d". */
    static Object users(Req q) {
        q.me();
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : q.get("hs", "").split(",")) {
            State.Account a = account(q.st, k.trim());
            if (a != null) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) d.computeIfAbsent("a", x -> new ArrayList<>());
                list.add(Req.map("h", a.id, "n", a.prof.getOrDefault("n", ""), "g", a.prof.getOrDefault("g", 0),
                        "img", a.prof.getOrDefault("img", ""), "sm", a.prof.getOrDefault("sm", ""), "is_vip", 0));
            }
        }
        return Req.ok("d", d);
    }

    /** SearchRequest (and RoomSearchReq, "search_name" with "n"): rooms newest first, older than "ts" when given (the cursor), whose name or key holds "q" ("n") when given; "gt" -1 when no page follows. */
    static Object search(Req q) {
        State.Account me = q.me();
        long before = q.num("ts", 0) > 0 ? q.num("ts", 0) : Long.MAX_VALUE;
        String text = q.get("q", q.get("n", "")).toLowerCase();
        List<State.VRoom> all = new ArrayList<>(q.st.vrooms.values());
        all.sort((a, b) -> Long.compare(b.created, a.created));
        List<Object> d = new ArrayList<>();
        int hits = 0;
        for (State.VRoom r : all) {
            boolean hit = text.isEmpty() || r.key.toLowerCase().contains(text) || String.valueOf(r.info.get("n")).toLowerCase().contains(text);
            if (r.created < before && hit && !r.blocked.contains(key(me)) && hits++ < PAGE) {
                d.add(summary(r));
            }
        }
        // "gt" -1: no rooms after this page.
        return Req.ok("d", d, "gt", hits > PAGE ? q.num("gt", 1) : -1);
    }

    /** MyRoomListRequest: a page of the rooms I follow ("d"), and their keys by last activity ("l"). */
    static Object followed(Req q) {
        String me = key(q.me());
        List<State.VRoom> mine = new ArrayList<>();
        for (State.VRoom r : q.st.vrooms.values()) {
            if (r.followers.containsKey(me)) {
                mine.add(r);
            }
        }
        mine.sort((a, b) -> Long.compare(b.active, a.active));
        // A page from the offset "of" (the rooms the app already holds).
        int of = (int) Math.min(q.num("of", 0), mine.size());
        List<State.VRoom> page = mine.subList(of, Math.min(of + PAGE, mine.size()));
        List<Object> d = new ArrayList<>();
        page.forEach(r -> d.add(summary(r)));
        List<Object> l = new ArrayList<>();
        page.forEach(r -> l.add(r.key));
        return Req.ok("d", d, "l", l);
    }

    /** CreateRequest: my room from "n", "c", "lan", "g", "tag", "sm"; 420 when I have one. Reply "k" its key. */
    static Object create(Req q) {
        State.Account me = q.me();
        if (q.st.vrooms.containsKey(key(me))) {
            return Req.r(420, "k", key(me));
        }
        State.VRoom r = new State.VRoom(key(me), me);
        r.info.put("n", q.get("n", String.valueOf(me.prof.getOrDefault("n", key(me)))));
        r.info.put("c", q.get("c", "0"));
        r.info.put("lan", q.get("lan", String.valueOf(me.prof.getOrDefault("lan", "en"))));
        r.info.put("g", q.num("g", 0));
        r.info.put("tag", q.get("tag", ""));
        r.info.put("sm", q.get("sm", ""));
        for (String k : new String[] {"img", "bg", "pwd", "announce"}) {
            r.info.put(k, "");
        }
        q.st.vrooms.put(r.key, r);
        return Req.ok("k", r.key);
    }

    /** UpdateRequest: any of n, sm, img, bg, pwd, announce, c, lan, g, tag (owner or admin); the room hears "update". */
    Object update(Req q) {
        State.Account me = q.me();
        State.VRoom r = room(q);
        if (!manages(r, key(me))) {
            return Req.r(403);
        }
        for (String k : new String[] {"n", "sm", "img", "bg", "pwd", "announce", "c", "lan", "g", "tag"}) {
            if (q.get(k) != null) {
                r.info.put(k, q.get(k));
            }
        }
        r.active = State.now();
        send(r, null, Req.map("e", "update", "f", key(me), "d", detail(r)));
        return Req.ok("ts", State.now());
    }

    /** RoomOptionRequest "gr": the room's detail ("d" with members "u", seats "up", admins "adm", blocked "b"). */
    static Object info(Req q) {
        State.Account me = q.me();
        State.VRoom r = room(q);
        if (r.blocked.contains(key(me))) {
            return Req.r(424);
        }
        return Req.ok("d", detail(r), "ts", State.now());
    }

    static Object follow(Req q, boolean on) {
        String me = key(q.me());
        State.VRoom r = room(q);
        if (on) {
            r.followers.putIfAbsent(me, State.now());
        } else {
            r.followers.remove(me);
        }
        return Req.ok("fc", r.followers.size());
    }

    /** RemoveFollowRequest: the owner drops follower "t" of room "k". */
    static Object removeFollower(Req q) {
        State.Account me = q.me();
        State.VRoom r = room(q);
        if (!manages(r, key(me))) {
            return Req.r(403);
        }
        r.followers.remove(q.get("t", ""));
        return Req.ok("fc", r.followers.size());
    }

    /** BlockRequest: d=1 blocks "t" from room "k" (out of seats and members, the room hears "block"), d=0 lets it back. */
    Object block(Req q) {
        State.Account me = q.me();
        State.VRoom r = room(q);
        String t = q.get("t", "");
        if (!manages(r, key(me)) || t.equals(key(r.owner))) {
            return Req.r(403);
        }
        if (!"1".equals(q.get("d"))) {
            r.blocked.remove(t);
            return Req.ok();
        }
        r.blocked.add(t);
        r.admins.remove(t);
        Map<String, Object> m = r.members.get(t);
        if (m != null) {
            send(r, null, Req.map("e", "block", "h", t, "n", m.getOrDefault("n", ""), "img", m.getOrDefault("img", ""),
                    "g", m.getOrDefault("g", 0)));
            leave(r, t, null);
        }
        return Req.ok();
    }

    /** SetAdminRequest: gt=1 makes "t" an admin of room "k", gt=0 takes it back (owner only); the room hears "adm". */
    Object setAdmin(Req q) {
        State.Account me = q.me();
        State.VRoom r = room(q);
        String t = q.get("t", "");
        if (!key(me).equals(key(r.owner)) || account(q.st, t) == null) {
            return Req.r(403);
        }
        boolean grant = "1".equals(q.get("gt"));
        if (grant) {
            r.admins.add(t);
        } else {
            r.admins.remove(t);
        }
        send(r, null, Req.map("e", "adm", "k", key(me), "h", t, "gt", grant ? 1 : 0));
        return Req.ok();
    }

    /** TimedEntryRequest "cr": followers of room "k" from offset "of": {h, exp (their experience), ts (since when)}. */
    static Object followers(Req q) {
        q.me();
        State.VRoom r = room(q);
        List<Object> d = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, Long> e : r.followers.entrySet()) {
            State.Account a = account(q.st, e.getKey());
            if (a != null && i++ >= q.num("of", 0) && d.size() < PAGE) {
                d.add(Req.map("h", e.getKey(), "exp", a.exp, "ts", e.getValue()));
            }
        }
        return Req.ok("d", d);
    }

    /**
     * BonusRequest: no "d" asks today's state ("k" days in a row, "can" 1 when not yet signed on
     * local day "day"); d=1 signs in (10 experience per day in the row, "ae"); d=2 or 3 is the
     * reward after an ad (5 experience). 195 when today is signed already.
     */
    static Object bonus(Req q) {
        State.Account me = q.me();
        long day = q.num("day", State.now() / 86400000L);
        long kind = q.num("d", 0);
        if (kind == 0) {
            boolean inRow = me.signDay == day || me.signDay == day - 1;
            return Req.ok("k", inRow ? me.signDays : 0, "can", me.signDay == day ? 0 : 1, "ts", State.now());
        }
        int ae;
        if (kind == 1) {
            if (me.signDay == day) {
                return Req.r(195);
            }
            me.signDays = me.signDay == day - 1 ? me.signDays % 7 + 1 : 1;
            me.signDay = day;
            ae = 10 * me.signDays;
        } else {
            ae = 5;
        }
        me.exp += ae;
        return Req.ok("k", me.signDays, "ae", ae, "exp", me.exp, "ts", State.now());
    }

    /** GiftListRequest "g_h": room gifts I got (gt=1) or sent (gt=2), newest first, older than "ts" when given. */
    static Object giftHistory(Req q) {
        String me = key(q.me());
        boolean got = q.num("gt", 1) == 1;
        long before = q.num("ts", Long.MAX_VALUE);
        List<Map<String, Object>> all = new ArrayList<>();
        for (State.VRoom r : q.st.vrooms.values()) {
            for (Map<String, Object> g : r.gifts) {
                if (me.equals(g.get(got ? "t" : "f")) && (Long) g.get("ts") < before) {
                    all.add(g);
                }
            }
        }
        all.sort((a, b) -> Long.compare((Long) b.get("ts"), (Long) a.get("ts")));
        return Req.ok("d", all.subList(0, Math.min(PAGE, all.size())));
    }

    /** The room's senders by points spent on gifts: "d" the last day, "w" the last 7 days ({h, pts}). */
    static Object rank(Req q) {
        q.me();
        State.VRoom r = room(q);
        return Req.ok("d", senders(r, 86400000L), "w", senders(r, 7 * 86400000L));
    }

    private static List<Object> senders(State.VRoom r, long within) {
        Map<String, Integer> pts = new HashMap<>();
        for (Map<String, Object> g : r.gifts) {
            if (State.now() - (Long) g.get("ts") < within) {
                pts.merge((String) g.get("f"), (Integer) g.get("pts"), Integer::sum);
            }
        }
        List<Object> out = new ArrayList<>();
        pts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> out.add(Req.map("h", e.getKey(), "pts", e.getValue())));
        return out;
    }

    /** The mixing music, by kind: "d1" dynamic, "d2" happy, "d3" soothing. */
    static Object music(Req q) {
        q.me();
        List<List<Object>> kinds = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (int i = 0; i < MUSIC.length; i++) {
            kinds.get(i % 3).add(MUSIC[i]);
        }
        return Req.ok("d1", kinds.get(0), "d2", kinds.get(1), "d3", kinds.get(2));
    }

    /**
     * A track of the music list as cdn.example serves it, "0music/KIND/KEY.mp3" (KIND dynamic,
     * happy or soothing as "music_list" sorts them): five seconds of silent MP3 frames (MPEG-1
     * Layer III, 128 kbit/s, 44.1 kHz, mono).
     */
    static Object musicFile(Req q) {
        String[] kinds = {"dynamic", "happy", "soothing"};
        String[] part = q.rest("0music/");
        for (int i = 0; i < MUSIC.length; i++) {
            if (part.length == 2 && part[0].equals(kinds[i % 3]) && part[1].equals(MUSIC[i] + ".mp3")) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0xC0;
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (int f = 0; f < 5 * 44100 / 1152; f++) {
                    out.write(frame, 0, frame.length);
                }
                return new Req.Blob(out.toByteArray(), "audio/mpeg");
            }
        }
        return null;
    }

    /** The room gifts: ids "N_PRICE" for gift numbers 1..12. */
    static Object giftList(Req q) {
        q.me();
        List<Object> d = new ArrayList<>();
        for (int i = 0; i < ShopRoutes.GIFT_PRICES.length; i++) {
            d.add((i + 1) + "_" + ShopRoutes.GIFT_PRICES[i]);
        }
        return Req.ok("d", d);
    }

    /** ImageUploader step 1: "d" a URL to PUT the picture to, "k" the name it will have. */
    static Object uploadUrl(Req q) {
        String name = q.st.newFileName("rm", q.me()) + ".jpg";
        q.st.files.put(name, new byte[0]);
        return Req.ok("d", "https://storage.example/rm/" + name, "k", name);
    }

    /** PUT rm/NAME: the picture for a name handed out by "chatroom/ua" (once); GET: the file. */
    static Object upload(Req q) throws java.io.IOException {
        String name = q.rest("rm/")[0];
        if ("GET".equals(q.method)) {
            return Files.get(q.srv, q.path);
        }
        if (!"PUT".equals(q.method) || q.st.files.get(name) == null || q.st.files.get(name).length > 0) {
            return null;
        }
        q.st.files.put(name, q.body);
        return Req.ok();
    }

    // ---- the room websocket ----

    /** Sends event m to every socket in room r but except. */
    private void send(State.VRoom r, WebSocket except, Map<String, Object> m) {
        String text = Json.of(m);
        for (Map.Entry<WebSocket, Object[]> e : socks.entrySet()) {
            if (e.getKey() != except && r.key.equals(e.getValue()[1]) && e.getKey().isOpen()) {
                e.getKey().send(text);
            }
        }
    }

    /** Takes member who out of room r: its seats go ("down"), the room hears "leave". */
    private void leave(State.VRoom r, String who, WebSocket except) {
        for (int i = 0; i < r.seats.length; i++) {
            if (who.equals(r.seats[i])) {
                r.seats[i] = null;
                send(r, except, Req.map("e", "down", "h", who, "p", i));
            }
        }
        if (r.members.remove(who) != null) {
            send(r, except, Req.map("e", "leave", "h", who, "p", r.members.size(), "ts", State.now()));
        }
        for (Object[] s : socks.values()) {
            if (who.equals(key((State.Account) s[0])) && r.key.equals(s[1])) {
                s[1] = "";
            }
        }
    }

    @Override
    public boolean open(WebSocket c, String[] parts) {
        State.Account a = parts.length > 2 ? st.session(parts[2]) : null;
        if (a != null) {
            socks.put(c, new Object[] {a, ""});
        }
        return a != null;
    }

    @Override
    public void close(WebSocket c) {
        Object[] s = socks.remove(c);
        State.VRoom r = s == null ? null : st.vrooms.get((String) s[1]);
        if (r != null) {
            leave(r, key((State.Account) s[0]), c);
        }
    }

    @Override
    public void message(WebSocket c, String text) {
        Map<String, Object> m = Json.object(text);
        Object[] s = socks.get(c);
        if (s == null || st.accounts.get(((State.Account) s[0]).id) != s[0]) {
            c.close(1008, "no session");
            return;
        }
        State.Account me = (State.Account) s[0];
        me.lastSeen = State.now();
        Map<String, Object> reply = command(c, s, me, String.valueOf(m.get("cmd")), m);
        reply.put("m", m.getOrDefault("m", ""));
        c.send(Json.of(reply));
    }

    private static String str(Map<String, Object> m, String k, String def) {
        Object v = m.get(k);
        return v == null ? def : String.valueOf(v);
    }

    private static int num(Map<String, Object> m, String k, int def) {
        try {
            return Integer.parseInt(str(m, k, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private Map<String, Object> command(WebSocket c, Object[] s, State.Account me, String cmd, Map<String, Object> m) {
        String my = key(me);
        State.VRoom r = st.vrooms.get(str(m, "k", ""));
        if (r == null) {
            return Req.r(421);
        }
        if (cmd.equals("join")) {
            return join(c, s, me, r, m);
        }
        if (!r.members.containsKey(my)) {
            return Req.r(1);
        }
        r.active = State.now();
        switch (cmd) {
            case "leave":
                leave(r, my, c);
                return Req.ok();
            case "msg": {
                long until = r.forbidden.getOrDefault(my, 0L);
                if (until > State.now()) {
                    return Req.r(413, "bants", until);
                }
                send(r, c, Req.map("e", "msg", "f", my, "d", str(m, "d", ""), "ts", State.now()));
                return Req.ok("ts", State.now());
            }
            case "gift":
                return gift(c, me, r, m);
            case "up":
                return up(c, me, r, m);
            case "down":
            case "kick": {
                int p = num(m, "p", -1);
                String who = cmd.equals("kick") ? str(m, "t", "") : my;
                if (p < 0 || p >= r.seats.length || !who.equals(r.seats[p]) || (cmd.equals("kick") && !manages(r, my))) {
                    return Req.r(cmd.equals("kick") && !manages(r, my) ? 403 : 1);
                }
                r.seats[p] = null;
                send(r, c, Req.map("e", "down", "h", who, "p", p));
                return Req.ok();
            }
            case "forbid": {
                String t = str(m, "t", "");
                if (!manages(r, my)) {
                    return Req.r(403);
                }
                long until = State.now() + 1000L * num(m, "dur", 0);
                if (until > State.now()) {
                    r.forbidden.put(t, until);
                } else {
                    r.forbidden.remove(t);
                }
                for (Map.Entry<WebSocket, Object[]> e : socks.entrySet()) {
                    if (t.equals(key((State.Account) e.getValue()[0])) && r.key.equals(e.getValue()[1])) {
                        e.getKey().send(Json.of(Req.map("e", "ban", "bants", until, "ts", State.now(), "f", my)));
                    }
                }
                return Req.ok();
            }
            case "edit": {
                if (!manages(r, my)) {
                    return Req.r(403);
                }
                String[] open = str(m, "d", "").split(",");
                for (int i = 0; i < open.length && i < r.seats.length; i++) {
                    if (open[i].trim().equals("0") && !"0".equals(r.seats[i])) {
                        if (r.seats[i] != null) {
                            send(r, c, Req.map("e", "down", "h", r.seats[i], "p", i));
                        }
                        r.seats[i] = "0";
                    } else if (open[i].trim().equals("1") && "0".equals(r.seats[i])) {
                        r.seats[i] = null;
                    }
                }
                send(r, c, Req.map("e", "edit", "d", String.join(",", open)));
                return Req.ok();
            }
            default:
                return Req.r(1);
        }
    }

    private Map<String, Object> join(WebSocket c, Object[] s, State.Account me, State.VRoom r, Map<String, Object> m) {
        String my = key(me);
        if (r.blocked.contains(my)) {
            return Req.r(424);
        }
        int code = 0;
        String pwd = String.valueOf(r.info.get("pwd"));
        if (!pwd.isEmpty() && me != r.owner) {
            if (!pwd.equals(str(m, "pwd", ""))) {
                return Req.r(416);
            }
            code = 417;
        }
        State.VRoom old = st.vrooms.get((String) s[1]);
        if (old != null && old != r) {
            leave(old, my, c);
        }
        Map<String, Object> fields = Req.map("h", my, "n", str(m, "n", String.valueOf(me.prof.getOrDefault("n", ""))),
                "img", str(m, "img", String.valueOf(me.prof.getOrDefault("img", ""))), "g", num(m, "g", 0),
                "sm", str(m, "sm", ""), "ut", num(m, "ut", 0), "nn", num(m, "nn", 0));
        boolean fresh = r.members.put(my, fields) == null;
        s[1] = r.key;
        r.active = State.now();
        if (fresh) {
            Map<String, Object> e = Req.map("e", "join", "p", r.members.size(), "ts", State.now());
            e.putAll(fields);
            send(r, c, e);
        }
        return Req.r(code, "k", r.key, "token", Integer.toHexString((r.key + "/" + my).hashCode()), "p", r.members.size());
    }

    private Map<String, Object> gift(WebSocket c, State.Account me, State.VRoom r, Map<String, Object> m) {
        String id = str(m, "d", "");
        int n = Math.max(1, num(m, "n", 1));
        int price;
        try {
            price = Integer.parseInt(id.substring(id.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return Req.r(1);
        }
        int cost = price * n;
        if (cost <= 0 || me.points < cost) {
            return Req.r(120, "pts", me.points, "ts", State.now());
        }
        String t = str(m, "t", "0");
        State.Account to = t.equals("0") ? null : account(st, t);
        me.points -= cost;
        me.exp += cost;
        long exp0 = r.exp;
        r.exp += cost;
        if (to != null && to != me) {
            to.crystals += Math.max(1, cost / 10);
            to.crystalsEarned += Math.max(1, cost / 10);
        }
        r.gifts.add(Req.map("f", key(me), "t", t, "k", r.key, "d", id, "pts", cost, "n", n, "ts", State.now()));
        send(r, c, Req.map("e", "gift", "f", key(me), "t", t, "d", id, "k", r.key, "n", n, "exp", r.exp, "exp0", exp0));
        return Req.ok("pts", me.points, "ts", State.now(), "exp", r.exp, "exp0", exp0);
    }

    /**
     * "up" without "p": the ten seats' prices for me ("d"), no seat taken. With "p": that seat,
     * paid at its price for me (120 when my points fall short; "pts" then my balance).
     */
    private Map<String, Object> up(WebSocket c, State.Account me, State.VRoom r, Map<String, Object> m) {
        String my = key(me);
        if (!m.containsKey("p")) {
            List<Object> d = new ArrayList<>();
            for (int i = 0; i < r.seats.length; i++) {
                d.add(manages(r, my) ? 0 : r.seatPrice[i]);
            }
            return Req.ok("d", d);
        }
        int held = Arrays.asList(r.seats).indexOf(my);
        int p = num(m, "p", -1);
        if (p < 0 || p >= r.seats.length || (r.seats[p] != null && !my.equals(r.seats[p]))) {
            return Req.r(1);
        }
        int price = manages(r, my) ? 0 : r.seatPrice[p];
        if (me.points < price) {
            return Req.r(120, "pts", me.points, "ts", State.now());
        }
        Map<String, Object> ok = Req.ok("p", p);
        if (price > 0 && p != held) {
            me.points -= price;
            ok.put("pts", me.points);
            ok.put("ts", State.now());
        }
        if (held >= 0 && held != p) {
            r.seats[held] = null;
        }
        if (p != held) {
            r.seats[p] = my;
            send(r, c, Req.map("e", "up", "p", p, "h", my));
        }
        return ok;
    }
}
