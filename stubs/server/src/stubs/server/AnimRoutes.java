// Part of the replacement for the app's server (for tests and the start command): sticker packs and their banners.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Sticker packs on the stamp CDN: "com.renlevik.plugin.KEY/anim.json" lists the pack's stamps
 * "KEY_1" .. "KEY_N" (N = 3 + the key's length % 4), each of 3 + its number % 3 frames;
 * "com.renlevik.plugin.KEY/STAMP_I" is frame I and ".../scale/STAMP" the stamp's preview (small PNGs
 * drawn from the names). "banner/KEY.png": a pack's banner. Names that belong to no pack are missing.
 * A chat that gets a stamp fetches its preview from "KEY/scale/STAMP" (Files hands those paths here).
 * Stamp names keep the key's case: the app takes the text before the first '_' as the package suffix.
 * "0WORD/words_LANG_v0.zip": the words that suggest stamps as the user types (see words).
 */
final class AnimRoutes {
    static final String PLUGIN = "com.renlevik.plugin.";
    /** The packs the store offers, by key. */
    static final String[] PACKS = {
            "Bob", "duck", "fear", "Hulk", "nini", "beauty", "black", "red", "dorara", "rabbit", "baby", "wanzi", "wildman",
            "chicken", "MOJO", "MrGold", "smcat", "sockman", "sockman2", "rico", "TF", "love", "TM", "banban", "pandada3",
            "dxh", "Aladdin", "Arab", "bella", "couple", "fish", "kitty", "ml", "Morgan", "Mrma", "Sand", "ychicken"
    };

    private AnimRoutes() {
    }

    static void register(Server s) {
        s.prefixes.put(PLUGIN, AnimRoutes::pack);
        s.prefixes.put("0WORD/", AnimRoutes::words);
        s.prefixes.put("banner/", q -> png(q.path.substring(7).replaceFirst("\\.png$", "")));
    }

    private static int stamps(String key) {
        return 3 + key.length() % 4;
    }

    private static int frames(int stamp) {
        return 3 + stamp % 3;
    }

    /**
     * "0WORD/words_LANG_v0.zip" (any language): one entry "words_LANG_v0.json" that maps each stamp
     * of the store's packs to its words, here the pack's key in lower case (the app looks the
     * typed text up in lower case).
     */
    static Object words(Req q) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("0WORD/(words_[A-Za-z-]+_v0)\\.zip").matcher(q.path);
        if (!m.matches()) {
            return null;
        }
        Map<String, Object> words = new LinkedHashMap<>();
        for (String key : PACKS) {
            for (int i = 1; i <= stamps(key); i++) {
                words.put(key + "_" + i, List.of(key.toLowerCase(Locale.ROOT)));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(m.group(1) + ".json"));
            zip.write(Json.of(words).getBytes(StandardCharsets.UTF_8));
        }
        return new Req.Blob(out.toByteArray(), "application/zip");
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
