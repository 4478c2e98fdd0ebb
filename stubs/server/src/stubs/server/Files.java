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
 * "lan/<xx>": language code to language name in xx, from the JDK's locale data, one line.
 * "flag/<cc>": a small striped PNG for an ISO country code. Any other path whose last segment is
 * the name of an uploaded file: that file. Everything else is missing (404).
 */
final class Files {
    private Files() {
    }

    static Object get(Server s, String path) throws IOException {
        if (path.startsWith("lan/")) {
            return languages(path.substring(4));
        }
        if (path.startsWith("flag/")) {
            return flag(path.substring(5).replaceFirst("\\.png$", ""));
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = name.isEmpty() ? null : s.state.files.get(name);
        if (data == null) {
            return null;
        }
        return new Req.Blob(data, name.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
    }

    private static Object languages(String lang) {
        if (!Arrays.asList(Locale.getISOLanguages()).contains(lang)) {
            return null;
        }
        Locale in = new Locale(lang);
        Map<String, String> names = new TreeMap<>();
        for (String code : Locale.getISOLanguages()) {
            String name = new Locale(code).getDisplayLanguage(in);
            if (code.length() == 2 && !name.isEmpty() && !name.equals(code)) {
                names.put(code, name);
            }
        }
        return new Req.Blob((Json.of(names) + "\n").getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Object flag(String cc) throws IOException {
        if (!Arrays.asList(Locale.getISOCountries()).contains(cc.toUpperCase(Locale.ROOT))) {
            return null;
        }
        int w = 24;
        int h = 16;
        int seed = cc.toUpperCase(Locale.ROOT).hashCode() * 0x9E3779B1;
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
        return new Req.Blob(png.toByteArray(), "image/png");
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
