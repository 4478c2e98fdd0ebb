// Part of the replacement for the app's server (for tests and the start command): own profile, points, account, uploads.
package stubs.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Profile update, daily bonus, ad rewards, push token, account deletion and profile uploads. */
final class AccountRoutes {
    static final int DAILY_BONUS = 10;
    static final int AD_POINTS = 5;
    static final int AD_CRYSTALS = 1;
    private static final long DAY = 24L * 3600 * 1000;
    /** Request-only parameters and server-kept fields that a profile update does not write. */
    private static final Set<String> NOT_PROFILE = new HashSet<>(Arrays.asList(
            "s", "ed", "A", "vts", "vn", "sys", "h", "r", "ls", "p", "zc", "st", "ut", "vip"));

    private AccountRoutes() {
    }

    static void register(Server s) {
        s.routes.put("aha/updateprofile", AccountRoutes::update);
        s.routes.put("cdbn", AccountRoutes::dailyBonus);
        s.sop.put("aap", AccountRoutes::adReward);
        s.sop.put("u_t", AccountRoutes::pushToken);
        s.sop.put("cntpmt", AccountRoutes::ratePrompt);
        s.sop.put("delete_account", AccountRoutes::delete);
        s.routes.put("aha/ugi", AccountRoutes::photo);
        s.routes.put("aha/ua", AccountRoutes::avatar);
        s.routes.put("aha/upload_video", AccountRoutes::video);
        s.routes.put("aha/ainv", AccountRoutes::invite);
    }

    /** ProfileUpdateRequest: every other pair becomes a profile field ("n", "c", "sn", "hob", ...). A taken "sn" gives 121. */
    static Object update(Req q) {
        State.Account me = q.me();
        String sn = q.get("sn");
        for (State.Account o : q.st.accounts.values()) {
            if (sn != null && o != me && sn.equalsIgnoreCase(String.valueOf(o.prof.get("sn")))) {
                return Req.r(121);
            }
        }
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            if (!NOT_PROFILE.contains(e.getKey())) {
                boolean number = e.getValue().matches("-?\\d{1,9}") && (e.getKey().equals("g") || e.getKey().equals("tz"));
                me.prof.put(e.getKey(), number ? (Object) Integer.valueOf(e.getValue()) : e.getValue());
            }
        }
        return Req.ok();
    }

    /** InviteRequest "aha/ainv": who brought me ("f"), taken once; a second report answers 1. */
    static Object invite(Req q) {
        State.Account me = q.me();
        if (me.invitedBy != null) {
            return Req.r(1);
        }
        me.invitedBy = q.get("f", "");
        return Req.ok();
    }

    /** DeviceRequest "cdbn": once per (UTC) day DAILY_BONUS points; again the same day: 195 with "l" = seconds to wait. */
    static Object dailyBonus(Req q) {
        State.Account me = q.me();
        long now = State.now();
        long day = Math.floorDiv(now, DAY);
        if (me.bonusDay == day) {
            return Req.r(195, "l", ((day + 1) * DAY - now) / 1000 + 1);
        }
        me.bonusDay = day;
        me.points += DAILY_BONUS;
        return Req.ok("d", DAILY_BONUS, "pts", me.points, "ts", now);
    }

    /** AccountRequest gt=aap (reward after an ad): g=1 adds crystals ("a" added, "d" total), else points ("d" added, "pts" total). */
    static Object adReward(Req q) {
        State.Account me = q.me();
        if (q.num("g", 0) == 1) {
            me.crystals += AD_CRYSTALS;
            me.crystalsEarned += AD_CRYSTALS;
            return Req.ok("a", AD_CRYSTALS, "d", me.crystals, "ts", State.now());
        }
        me.points += AD_POINTS;
        return Req.ok("d", AD_POINTS, "pts", me.points, "ts", State.now());
    }

    /** ReportRequest gt=u_t: the push token "k". */
    static Object pushToken(Req q) {
        q.me().push = q.get("k");
        return Req.ok();
    }

    /** ReportRequest gt=cntpmt (rate prompt answered): nothing to keep but the session check. */
    static Object ratePrompt(Req q) {
        q.me();
        return Req.ok();
    }

    /**
     * AccountRequest gt=delete_account: with a reason "d" the account is marked for deletion (195 when
     * it already is); without one a pending deletion is cancelled (1 when none is pending).
     */
    static Object delete(Req q) {
        State.Account me = q.me();
        String reason = q.get("d");
        if (reason != null && reason.length() > 0) {
            if (me.deleteReason != null) {
                return Req.r(195);
            }
            me.deleteReason = reason;
            return Req.ok();
        }
        if (me.deleteReason == null) {
            return Req.r(1);
        }
        me.deleteReason = null;
        return Req.ok();
    }

    /** PhotoUploadRequest "aha/ugi": part "i"; it becomes the avatar when there is none. Reply "g" gender, "d" avatar name. */
    static Object photo(Req q) {
        State.Account me = q.me();
        byte[] img = q.parts.get("i");
        if (img == null) {
            return Req.r(1);
        }
        String name = Files.AVATAR + q.st.newFileName("ph", me);
        q.st.files.put(name, img);
        if ("".equals(me.prof.getOrDefault("img", ""))) {
            me.prof.put("img", name);
        }
        return Req.ok("g", me.prof.getOrDefault("g", 0), "d", me.prof.get("img"));
    }

    /** PhotoWithThumbnailRequest "aha/ua": parts "ori" and "tmb" become the avatar; "d" is its name (the original is name + "_l"); avatar names carry the image loader's prefix Files.AVATAR. */
    static Object avatar(Req q) {
        State.Account me = q.me();
        byte[] ori = q.parts.get("ori");
        byte[] tmb = q.parts.getOrDefault("tmb", ori);
        if (tmb == null) {
            return Req.r(1);
        }
        String name = Files.AVATAR + q.st.newFileName("av", me);
        q.st.files.put(name, tmb);
        q.st.files.put(name + "_l", ori == null ? tmb : ori);
        me.prof.put("img", name);
        return Req.ok("d", name);
    }

    /** VideoUploadRequest "aha/upload_video": part "v" becomes the profile video; "d" is its name (the player fetches media.example/v/NAME). */
    static Object video(Req q) {
        State.Account me = q.me();
        byte[] v = q.parts.get("v");
        if (v == null) {
            return Req.r(1);
        }
        String name = q.st.newFileName("vd", me) + ".mp4";
        q.st.files.put(name, v);
        me.prof.put("vd", name);
        return Req.ok("d", me.prof.get("vd"));
    }
}
