// Part of the replacement for the app's server (for tests and the start command): gifts, crystals and their exchange, the offer list, the feed and reports.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A gift costs the sender points (GIFT_PRICES, by gift number) and earns the receiver crystals
 * (a tenth of the price, at least one). Crystals buy the exchange items (EXCHANGE) or are paid out
 * (PAYOUTS). Reports of every kind are kept in State.reports.
 */
final class ShopRoutes {
    /** Points per gift number 1..12 (the gift keys "1".."12", or "g-st_N"). */
    static final int[] GIFT_PRICES = {10, 20, 30, 50, 80, 100, 150, 200, 300, 500, 800, 1000};
    /** Exchange items: id, name, crystal cost. */
    private static final Object[][] EXCHANGE = {{1, "Sticker pack", 20}, {2, "Profile frame", 50}, {3, "VIP week", 150}};
    /** Payouts: key, crystal cost, value in the currency's units (the app shows value + " " + currency). */
    private static final Object[][] PAYOUTS = {{"usd5", 500, 5}, {"usd10", 950, 10}, {"usd50", 4500, 50}};
    /** Offer list: package, points. */
    private static final Object[][] OFFERS = {{"com.example.puzzle", 40}, {"com.example.runner", 60}, {"com.example.words", 80}};
    private static final int PAGE = 20;

    private ShopRoutes() {
    }

    static void register(Server s) {
        s.routes.put("app.example/sg", ShopRoutes::gift);
        s.routes.put("aha.live/get_gift", ShopRoutes::gifts);
        s.sop.put("gmbp", q -> Req.ok("d", q.me().crystals, "k", q.me().crystalsEarned));
        s.routes.put("aha/withdraw_item", ShopRoutes::payouts);
        s.routes.put("aha/withdraw_request", ShopRoutes::payout);
        s.sop.put("gci", ShopRoutes::exchangeItems);
        s.sop.put("crw", ShopRoutes::exchange);
        s.sop.put("geh", ShopRoutes::exchangeHistory);
        s.sop.put("ofw", ShopRoutes::offers);
        s.routes.put("api/ft", ShopRoutes::feed);
        s.sop.put("rsc", ShopRoutes::report);
        s.routes.put("aha/report", ShopRoutes::report);
        s.routes.put("api/report", ShopRoutes::report);
        s.routes.put("chatroom/report", ShopRoutes::report);
    }

    /** The price of gift key "N" or "prefix_N"; 0 when there is no such gift. */
    static int price(String key) {
        try {
            int n = Integer.parseInt(key.substring(key.lastIndexOf('_') + 1).trim());
            return n >= 1 && n <= GIFT_PRICES.length ? GIFT_PRICES[n - 1] : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * SessionGuardRequest: gift "d" to "t" ("gt" 0 in chat, 1 in a call). 120 when my points are
     * short. The receiver hears {"e":"aha","k":"g","d","num","c1" crystals earned,"c2" balance,"gt"}.
     */
    static Object gift(Req q) {
        State.Account me = q.me();
        State.Account to = q.user("t");
        String key = q.get("d", "");
        int price = price(key);
        if (price == 0 || to == me) {
            return Req.r(1);
        }
        if (me.points < price) {
            return Req.r(120, "pts", me.points, "ts", State.now());
        }
        me.points -= price;
        int crystals = Math.max(1, price / 10);
        to.crystals += crystals;
        to.crystalsEarned += crystals;
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("f", me.hid());
        g.put("n", me.prof.getOrDefault("n", ""));
        g.put("d", key.substring(key.lastIndexOf('_') + 1));
        g.put("num", 1);
        g.put("c1", crystals);
        g.put("ts", State.now());
        g.put("gt", (int) q.num("gt", 0));
        to.gifts.add(g);
        if (!to.blocks.contains(me.id)) {
            Map<String, Object> m = q.st.card(me, "aha");
            m.putAll(g);
            m.put("k", "g");
            m.put("c2", to.crystals);
            q.st.deliver(to, m);
        }
        return Req.ok("pts", me.points, "ts", State.now());
    }

    /** GiftListRequest: gifts I got, newest first, older than "of" (a gift's ts) when given. */
    static Object gifts(Req q) {
        State.Account me = q.me();
        long of = q.num("of", 0);
        List<Object> d = new ArrayList<>();
        for (int i = me.gifts.size() - 1; i >= 0 && d.size() < PAGE; i--) {
            Map<String, Object> g = me.gifts.get(i);
            if (of <= 0 || (Long) g.get("ts") < of) {
                d.add(g);
            }
        }
        return Req.ok("d", d);
    }

    static Object payouts(Req q) {
        State.Account me = q.me();
        List<Object> d = new ArrayList<>();
        for (Object[] p : PAYOUTS) {
            d.add(Req.map("k", p[0], "crystal_cost", p[1], "currency", "USD", "value", p[2]));
        }
        return Req.ok("em", me.email, "d", d);
    }

    /** WithdrawRequest: payout "k" to e-mail "em"; 213 when crystals are short. */
    static Object payout(Req q) {
        State.Account me = q.me();
        for (Object[] p : PAYOUTS) {
            if (p[0].equals(q.get("k"))) {
                int cost = (Integer) p[1];
                if (me.crystals < cost) {
                    return Req.r(213, "d", me.crystals);
                }
                me.crystals -= cost;
                me.email = q.get("em", me.email);
                String name = "USD " + p[2];
                me.exchanges.add(entry(q.st, me, Req.map("gt", 0, "n", name, "link", "", "d", cost, "c", new ArrayList<>())));
                return Req.ok("d", me.crystals, "k", me.crystalsEarned);
            }
        }
        return Req.r(1);
    }

    private static Map<String, Object> item(Object[] e) {
        return Req.map("gt", e[0], "n", e[1], "d", e[2], "link", "cdn.example/exchange/" + e[0] + ".png",
                "c", Collections.singletonList("exchange/" + e[0] + ".png"));
    }

    /** One exchange asked for: {k, st 2 (asked), ts, em, d the item}. */
    private static Map<String, Object> entry(State st, State.Account me, Map<String, Object> d) {
        return Req.map("k", st.newId(8), "st", 2, "ts", State.now(), "em", me.email, "d", d);
    }

    /** GetCallInfoRequest (gt=gci): the exchange items {gt id, n, d cost, link, c}. */
    static Object exchangeItems(Req q) {
        q.me();
        List<Object> d = new ArrayList<>();
        for (Object[] e : EXCHANGE) {
            d.add(item(e));
        }
        return Req.ok("d", d);
    }

    /** gt=crw: item "d" for e-mail "em"; 206 (with "k" balance, "l" earned) when crystals are short. */
    static Object exchange(Req q) {
        State.Account me = q.me();
        for (Object[] e : EXCHANGE) {
            if (e[0].toString().equals(q.get("d"))) {
                int cost = (Integer) e[2];
                if (me.crystals < cost) {
                    return Req.r(206, "k", me.crystals, "l", me.crystalsEarned);
                }
                me.crystals -= cost;
                me.email = q.get("em", me.email);
                Map<String, Object> x = entry(q.st, me, item(e));
                me.exchanges.add(x);
                return Req.ok("st", x.get("st"), "k", me.crystals, "l", me.crystalsEarned, "ts", State.now());
            }
        }
        return Req.r(1);
    }

    /** FetchOfferRequest (gt=geh): my exchanges, newest first, from offset "of". */
    static Object exchangeHistory(Req q) {
        State.Account me = q.me();
        List<Object> d = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(me.exchanges);
        Collections.reverse(all);
        for (int i = (int) Math.max(0, q.num("of", 0)); i < all.size() && d.size() < PAGE; i++) {
            d.add(all.get(i));
        }
        return Req.ok("d", d);
    }

    /** The offer list (gt=ofw): parallel "d" packages, "d2" points, "d3" texts. */
    static Object offers(Req q) {
        q.me();
        List<Object> d = new ArrayList<>();
        List<Object> d2 = new ArrayList<>();
        List<Object> d3 = new ArrayList<>();
        for (Object[] o : OFFERS) {
            d.add(o[0]);
            d2.add(o[1]);
            String name = ((String) o[0]).substring(((String) o[0]).lastIndexOf('.') + 1);
            d3.add("Install " + Character.toUpperCase(name.charAt(0)) + name.substring(1) + " and get " + o[1] + " points");
        }
        return Req.ok("d", d, "d2", d2, "d3", d3);
    }

    /**
     * FeedRequest: others seen most recently, before "ts" when it is above 0, of gender "g"
     * (0 or 1; 2 = all). The reply's "ts" is the cursor for the next page, -1 at the end.
     */
    static Object feed(Req q) {
        State.Account me = q.me();
        long before = q.num("ts", 0);
        long g = q.num("g", 2);
        List<State.Account> all = new ArrayList<>(q.st.accounts.values());
        all.sort((x, y) -> Long.compare(y.lastSeen, x.lastSeen));
        List<Object> d = new ArrayList<>();
        long cursor = -1;
        for (State.Account a : all) {
            Object ag = a.prof.getOrDefault("g", 0);
            if (a == me || (before > 0 && a.lastSeen >= before) || (g != 2 && !String.valueOf(g).equals(String.valueOf(ag)))
                    || a.blocks.contains(me.id) || me.blocks.contains(a.id)) {
                continue;
            }
            if (d.size() == PAGE) {
                break;
            }
            d.add(Req.map("h", a.hid(), "n", a.prof.getOrDefault("n", ""), "img", a.prof.getOrDefault("img", ""),
                    "c", a.prof.getOrDefault("c", ""), "ut", 0, "vip", 0));
            cursor = d.size() == PAGE ? a.lastSeen : -1;
        }
        return Req.ok("d", d, "ts", cursor, "c", q.get("c", ""));
    }

    /**
     * ReportRequest2 "aha/report" (t, wd, gt), the multipart "api/report" (t, d, gt, parts img/me),
     * the voice-room "chatroom/report" (k, t, gt, rea, wd) and sop gt=rsc (k, d): each is kept
     * with who sent it. A guest (unknown session) may report too.
     */
    static Object report(Req q) {
        State.Account me = q.st.session(q.get("s"));
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            if (!Arrays.asList("ed", "s").contains(e.getKey())) {
                r.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, byte[]> e : q.parts.entrySet()) {
            String name = q.st.newFileName("rp", me);
            q.st.files.put(name, e.getValue());
            r.put(e.getKey(), name);
        }
        if (q.parts.isEmpty() && q.text().trim().startsWith("{")) {
            r.put("body", q.text());
        }
        r.put("path", q.path);
        r.put("from", me == null ? "" : me.hid());
        r.put("ts", State.now());
        q.st.reports.add(r);
        return Req.ok("ts", State.now());
    }
}
