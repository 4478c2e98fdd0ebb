// Part of the replacement for the app's server (for tests and the start command): the files the app downloads.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * "lan/<xx>": ISO country code to country name in language xx, from the JDK's locale data, one
 * line. "flag/<cc>": a small striped PNG for an ISO country code; "vm/<id>.png" the same for a
 * voice-mate voice; "frame_NAME" and "frame_NAME_small" the same for a call frame's background and
 * its icon; "banner_NAME.png" (or ".jpg") the same for a special day's banner in the message
 * center. Any other path whose last segment is the name of a kept file (uploads, generated sounds
 * and GIFs): that file; a name the image loader asks for without its prefix
 * (PREFIXES) finds the file kept under the prefixed name. A stamp preview "KEY/scale/STAMP" comes
 * from AnimRoutes. Everything else is missing (404).
 */
final class Files {
    /** The prefix of avatar names (the image loader maps it to the icon host and strips it). */
    static final String AVATAR = "hi-icon_";
    private static final String[] PREFIXES = {AVATAR, "a-u_", "moca-icon_"};

    private Files() {
    }

    static Object get(Server s, String path) throws IOException {
        Object preview = AnimRoutes.preview(path);
        if (preview != null) {
            return preview;
        }
        if (path.startsWith("lan/")) {
            return countries(path.substring(4));
        }
        if (path.startsWith("flag/")) {
            String cc = path.substring(5).replaceFirst("\\.png$", "").toUpperCase(Locale.ROOT);
            return Arrays.asList(Locale.getISOCountries()).contains(cc) ? new Req.Blob(png(cc.hashCode()), "image/png") : null;
        }
        if (path.matches("vm/\\d+\\.png") || path.matches("frame_[a-z]+(_small)?")
                || path.matches("banner_[a-z]+\\.(png|jpg)")) {
            return new Req.Blob(png(path.hashCode()), "image/png");
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = name.isEmpty() ? null : s.state.files.get(name);
        for (String prefix : PREFIXES) {
            data = data != null || name.isEmpty() ? data : s.state.files.get(prefix + name);
        }
        if (data == null) {
            return null;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        return new Req.Blob(data, type);
    }

    /** Country names by ISO code, in language lang (the app looks countries up by code). */
    private static Object countries(String lang) {
        Locale in = new Locale(lang);
        if (!Arrays.asList(Locale.getISOLanguages()).contains(in.getLanguage())) {
            return null;
        }
        Map<String, String> names = new TreeMap<>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(in);
            if (!name.isEmpty() && !name.equals(code)) {
                names.put(code, name);
            }
        }
        return new Req.Blob((Json.of(names) + "\n").getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** A 24x16 PNG of three stripes whose colours come from hash. */
    static byte[] png(int hash) throws IOException {
        int w = 24;
        int h = 16;
        int seed = hash * 0x9E3779B1;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            int rgb = seed >>> (8 * (y * 3 / h)) & 0xffffff | 0x202020;
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
