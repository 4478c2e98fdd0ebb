// Part of the replacement for the app's server (for tests and the start command): what it keeps while it runs.
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Accounts, sessions, inboxes and uploaded files. Routes run under this object's lock (the server
 * takes it), so the plain collections need no more care; files are read outside it.
 */
final class State {
    final Map<Long, Account> accounts = new HashMap<>();
    final Map<String, Long> idents = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Told about every account that got a new message (the chat websocket pushes it). */
    Consumer<Account> onDeliver = a -> { };
    /** Calls (random matches and friend calls) by room id. */
    final Map<String, Call> calls = new HashMap<>();
    /** Accounts waiting for a random partner, oldest first, with the room each one waits in. */
    final Map<Long, String> waiting = new LinkedHashMap<>();
    /** WebRTC signalling rooms by room id. */
    final Map<String, Rtc> rtc = new HashMap<>();
    /** Voice rooms by key ("a_" + owner id), oldest first. */
    final Map<String, VRoom> vrooms = new LinkedHashMap<>();
    /** Reports of every kind, oldest first: what was sent, with "from", "path" and "ts". */
    final List<Map<String, Object>> reports = new ArrayList<>();
    /** Shares of each generated GIF (trending order). */
    final Map<String, Integer> gifShares = new HashMap<>();
    /** Servers started in this JVM so far: each gets its own block of ids, so a cache the app kept from an earlier server matches no new account. */
    private static final java.util.concurrent.atomic.AtomicLong STARTED = new java.util.concurrent.atomic.AtomicLong();
    private long nextId = 20000001L + STARTED.getAndIncrement() * 10000L;
    private long fileSeq;
    private final SecureRandom random = new SecureRandom();

    static final class Account {
        final long id;
        final String ident;
        final long created = now();
        /** Profile fields as the app reads them (n, g, c, lan, img, hob, sn, tz, ...). */
        final Map<String, Object> prof = new LinkedHashMap<>();
        final Set<Long> friends = new LinkedHashSet<>();
        final Set<Long> blocks = new LinkedHashSet<>();
        /** Who liked this account, oldest first, with the time. */
        final Map<Long, Long> likers = new LinkedHashMap<>();
        final List<Msg> inbox = new ArrayList<>();
        long lastSeen = now();
        /** Bumped on every change of the friend list; "j" carries it in bits 41..44. */
        long friendVersion = 1;
        long seq;
        long acked;
        int points;
        int crystals;
        long bonusDay = -1;
        /** The reason given when the deletion of this account was asked for; null when none is pending. */
        String deleteReason;
        /** The push token from login "k" or sop gt=u_t. */
        String push;
        /** Crystals ever earned (gifts received, ad rewards), beside the balance "crystals". */
        int crystalsEarned;
        /** Voice-room experience (gifts sent there, daily sign-in) and the daily sign-in streak. */
        long exp;
        int signDays;
        long signDay = -1;
        /** Gifts received, newest last: {f, n, d, num, c1, ts, gt}. */
        final List<Map<String, Object>> gifts = new ArrayList<>();
        /** Crystal exchanges asked for, newest last: {k, st, ts, em, d}. */
        final List<Map<String, Object>> exchanges = new ArrayList<>();
        String email = "";
        /** Who brought this account (InviteRequest "f": an account id or "live.aha.n_" + install referrer). */
        String invitedBy;

        Account(long id, String ident) {
            this.id = id;
            this.ident = ident;
        }

        String hid() {
            return Long.toString(id);
        }

        long j() {
            return friendVersion << 41;
        }
    }

    /** One message waiting in an inbox, with its cursor. */
    static final class Msg {
        final long seq;
        final Map<String, Object> m;

        Msg(long seq, Map<String, Object> m) {
            this.seq = seq;
            this.m = m;
        }
    }

    /** One call: a random match (friend = false) or a friend call; b is null while a waits. */
    static final class Call {
        final String room;
        final boolean friend;
        final Account a;
        Account b;
        final long created = now();
        int gt;
        /** 0 ringing / waiting, 1 accepted or matched, 2 ended. */
        int stage;
        long started;

        Call(String room, boolean friend, Account a) {
            this.room = room;
            this.friend = friend;
            this.a = a;
        }

        Account other(Account me) {
            return me == a ? b : a;
        }
    }

    /** A signalling room: its clients in join order, what each posted before the other joined, what waits for a socket. */
    static final class Rtc {
        final String id;
        final List<String> clients = new ArrayList<>();
        final Map<String, List<String>> posted = new HashMap<>();
        final Map<String, List<String>> held = new HashMap<>();
        final Map<String, Consumer<String>> sockets = new HashMap<>();

        Rtc(String id) {
            this.id = id;
        }
    }

    /** A voice room. Seats hold a member key, "0" for a locked seat, or null. */
    static final class VRoom {
        final String key;
        final Account owner;
        final long created = now();
        final Map<String, Object> info = new LinkedHashMap<>();
        final String[] seats = new String[10];
        /** Points a member who doesn't manage the room pays for a seat: the first row's five cost, the second row's are free. */
        final int[] seatPrice = {20, 20, 20, 20, 20, 0, 0, 0, 0, 0};
        /** Members by key: their join fields (h, n, img, g, sm, ut, nn). */
        final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
        final Map<String, Long> followers = new LinkedHashMap<>();
        final Set<String> admins = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final Map<String, Long> forbidden = new HashMap<>();
        /** Gifts sent in the room: {f, t, k, d, pts, n, ts}. */
        final List<Map<String, Object>> gifts = new ArrayList<>();
        long exp;
        long active = now();

        VRoom(String key, Account owner) {
            this.key = key;
            this.owner = owner;
        }
    }

    String newId(int digits) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        for (int i = 1; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Whom a liked, newest first. */
    List<Long> sentLikes(Account a) {
        List<Long> out = new ArrayList<>();
        accounts.values().stream().filter(o -> o.likers.containsKey(a.id))
                .sorted((x, y) -> Long.compare(y.likers.get(a.id), x.likers.get(a.id))).forEach(o -> out.add(o.id));
        return out;
    }

    private static final java.util.concurrent.atomic.AtomicLong LAST = new java.util.concurrent.atomic.AtomicLong();

    /** The clock in ms, a later value at each call: the app keeps a chat's messages by their time ("created"). */
    static long now() {
        return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    Account account(String ident) {
        Long id = idents.get(ident);
        if (id != null) {
            return accounts.get(id);
        }
        Account a = new Account(nextId++, ident);
        accounts.put(a.id, a);
        idents.put(ident, a.id);
        return a;
    }

    String newSession(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) {
            sid.append(String.format("%02x", x));
        }
        sessions.put(sid.toString(), a.id);
        return sid.toString();
    }

    Account session(String sid) {
        Long id = sid == null ? null : sessions.get(sid);
        return id == null ? null : accounts.get(id);
    }

    Account user(String id) {
        try {
            return accounts.get(Long.parseLong(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    void remove(Account a) {
        accounts.remove(a.id);
        idents.remove(a.ident);
        sessions.values().removeIf(id -> id == a.id);
        waiting.remove(a.id);
        for (Account o : accounts.values()) {
            if (o.friends.remove(a.id)) {
                o.friendVersion++;
            }
            o.blocks.remove(a.id);
            o.likers.remove(a.id);
        }
    }

    String newFileName(String kind, Account owner) {
        return kind + (++fileSeq) + "_" + (owner == null ? 0 : owner.id);
    }

    /** Puts a message into to's inbox; "ts" is the server time unless given. */
    void deliver(Account to, Map<String, Object> m) {
        m.putIfAbsent("ts", now());
        to.inbox.add(new Msg(++to.seq, m));
        notifyAll();
        onDeliver.accept(to);
    }

    /** Messages after cursor; everything up to it counts as received and is dropped. */
    List<Msg> after(Account a, long cursor) {
        a.acked = Math.max(a.acked, Math.min(cursor, a.seq));
        a.inbox.removeIf(x -> x.seq <= a.acked);
        List<Msg> out = new ArrayList<>();
        for (Msg x : a.inbox) {
            if (x.seq > cursor) {
                out.add(x);
            }
        }
        return out;
    }

    /** The sender fields a message carries (f, n, g, img, lan, c). */
    Map<String, Object> card(Account from, String kind) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("e", kind);
        m.put("f", from.hid());
        m.put("n", from.prof.getOrDefault("n", ""));
        m.put("g", from.prof.getOrDefault("g", 0));
        for (String k : new String[] {"img", "lan", "c"}) {
            if (from.prof.containsKey(k)) {
                m.put(k, from.prof.get(k));
            }
        }
        return m;
    }

    /**
     * A profile as UserProfile/UserProfile2 read it. "st" is seen from viewer: bit 1 = a has viewer
     * in its friend list, bit 2 = viewer has a.
     */
    Map<String, Object> profile(Account a, Account viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("h", a.hid());
        m.put("n", "");
        m.put("g", 0);
        m.put("img", "");
        m.putAll(a.prof);
        m.put("ls", a.lastSeen);
        m.put("ut", 0);
        m.put("vip", 0);
        m.put("p", a.likers.size());
        m.put("zc", a.likers.size());
        if (viewer != null) {
            m.put("st", (a.friends.contains(viewer.id) ? 1 : 0) | (viewer.friends.contains(a.id) ? 2 : 0));
        }
        return m;
    }

    /** Ids of the accounts in the set that still exist, from offset on, at most max. */
    List<String> page(Iterable<Long> ids, long offset, int max) {
        List<String> out = new ArrayList<>();
        Iterator<Long> it = ids.iterator();
        for (long i = 0; it.hasNext() && out.size() < max; ) {
            Long id = it.next();
            if (accounts.containsKey(id) && i++ >= offset) {
                out.add(Long.toString(id));
            }
        }
        return out;
    }
}
