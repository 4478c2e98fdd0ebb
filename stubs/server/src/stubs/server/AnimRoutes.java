// Part of the replacement for the app's server (for tests and the start command): sticker packs and their banners.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker packs on the stamp CDN: "com.renlevik.plugin.KEY/anim.json" lists the pack's stamps
 * "KEY_1" .. "KEY_N" (N = 3 + the key's length % 4), each of 3 + its number % 3 frames;
 * "com.renlevik.plugin.KEY/STAMP_I" is frame I and ".../scale/STAMP" the stamp's preview (small PNGs
 * drawn from the names). "banner/KEY.png": a pack's banner. Names that belong to no pack are missing.
 * A chat that gets a stamp fetches its preview from "KEY/scale/STAMP" (Files hands those paths here).
 * Stamp names keep the key's case: the app takes the text before the first '_' as the package suffix.
 */
final class AnimRoutes {
    static final String PLUGIN = "com.renlevik.plugin.";

    private AnimRoutes() {
    }

    static void register(Server s) {
        s.prefixes.put(PLUGIN, AnimRoutes::pack);
        s.prefixes.put("banner/", q -> png(q.path.substring(7).replaceFirst("\\.png$", "")));
    }

    private static int stamps(String key) {
        return 3 + key.length() % 4;
    }

    private static int frames(int stamp) {
        return 3 + stamp % 3;
    }

    static Object pack(Req q) throws IOException {
        return file(q.path.substring(PLUGIN.length()));
    }

    /** "KEY/scale/STAMP": the preview at the pack's short folder, or null for any other path. */
    static Object preview(String path) throws IOException {
        return path.matches("[A-Za-z0-9_]+/scale/[^/]+") ? file(path) : null;
    }

    private static Object file(String rel) throws IOException {
        String[] parts = rel.split("/");
        String key = parts[0];
        if (key.isEmpty() || !key.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        if (parts.length == 2 && parts[1].equals("anim.json")) {
            List<Object> anims = new ArrayList<>();
            for (int i = 1; i <= stamps(key); i++) {
                List<Object> delays = new ArrayList<>();
                for (int f = 0; f < frames(i); f++) {
                    delays.add(100 + 50 * f);
                }
                anims.add(Req.map("name", key + "_" + i, "delays", delays, "duration", 1200,
                        "alpha", List.of(1, 0), "scale", List.of(0.5, 1)));
            }
            String json = Json.of(Req.map("AnimationSets", Req.map("Animation", anims)));
            return new Req.Blob(json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
        String name = parts[parts.length - 1];
        boolean preview = parts.length == 3 && parts[1].equals("scale");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(key)
                + "_(\\d+)" + (preview ? "" : "_(\\d+)")).matcher(name);
        if ((parts.length != 2 && !preview) || !m.matches()) {
            return null;
        }
        int stamp = Integer.parseInt(m.group(1));
        if (stamp < 1 || stamp > stamps(key) || (!preview && Integer.parseInt(m.group(2)) >= frames(stamp))) {
            return null;
        }
        return png(PLUGIN + rel);
    }

    private static Object png(String seed) throws IOException {
        return new Req.Blob(Files.png(seed.hashCode()), "image/png");
    }
}
