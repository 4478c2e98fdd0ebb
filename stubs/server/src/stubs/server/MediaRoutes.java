// Part of the replacement for the app's server (for tests and the start command): the voice mate (voices, replies, speech as WAV) and GIF search.
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Voice mate: "g/gpt_tmp_list" lists the voices (each with a generated sample and picture),
 * "g/gptspeech" answers the conversation in the JSON body (mood or chat mode from "gt" bits 2..6,
 * voice from bits 7 up) with a reply built from the user's last words, "g/speech" speaks "d";
 * speech is a WAV (one tone per character) kept as a file and served under "gptspeech/".
 * "g/gptreport" keeps a report. GIFs: "v1/trending", "v1/search" (q, limit, pos),
 * "v1/registershare" (id), in the shape of the public GIF API, over GIFs made when first listed ("gif/ID.gif").
 */
final class MediaRoutes {
    /** Voices: id, name, gender, code. */
    private static final Object[][] VOICES = {{1, "Mia", 1, "mia"}, {2, "Leo", 0, "leo"}, {3, "Ava", 1, "ava"}, {4, "Kai", 0, "kai"}};
    /** Tone of moods 1..8. */
    private static final String[] MOODS = {"cheerful", "gentle", "excited", "calm", "playful", "warm", "curious", "proud"};
    private static final String[] GIF_TAGS = {"hello", "happy", "sad", "love", "cat", "dog", "party", "thanks", "wow", "sleepy"};
    private static final int RATE = 8000;

    private MediaRoutes() {
    }

    static void register(Server s) {
        s.routes.put("g/gpt_tmp_list", MediaRoutes::voices);
        s.routes.put("g/gptspeech", MediaRoutes::reply);
        s.routes.put("g/speech", MediaRoutes::speech);
        s.routes.put("g/gptreport", ShopRoutes::report);
        s.routes.put("v1/trending", q -> gifs(q, ""));
        s.routes.put("v1/search", q -> gifs(q, q.get("q", "").toLowerCase(Locale.ROOT)));
        s.routes.put("v1/registershare", q -> {
            q.st.gifShares.merge(q.get("id", ""), 1, Integer::sum);
            return Req.ok();
        });
    }

    /** The voices: {id, n, g, gt, y code, img picture, k spoken sample}. */
    static Object voices(Req q) {
        List<Object> d = new ArrayList<>();
        for (Object[] v : VOICES) {
            String sample = "vm-sample-" + v[0] + ".wav";
            q.st.files.computeIfAbsent(sample, k -> wav("Hi, I am " + v[1]));
            d.add(Req.map("id", v[0], "n", v[1], "g", v[2], "gt", v[2], "y", v[3], "img", "vm/" + v[0] + ".png", "k", sample));
        }
        return Req.ok("can", 1, "l0", 10, "l1", 15, "l2", 5, "d", d);
    }

    private static String voiceName(long voiceId, String given) {
        for (Object[] v : VOICES) {
            if (((Integer) v[0]) == voiceId && given.isEmpty()) {
                return (String) v[1];
            }
        }
        return given.isEmpty() ? "your mate" : given;
    }

    /** A file name for text spoken as WAV. */
    private static String speak(Req q, String text) {
        String name = q.st.newFileName("gs", q.me()) + ".wav";
        q.st.files.put(name, wav(text));
        return name;
    }

    /** The reply: "d" text, "k" its sound, "n" the voice code sent. */
    @SuppressWarnings("unchecked")
    static Object reply(Req q) {
        q.me();
        long gt = q.num("gt", 9 << 2);
        int mode = (int) (gt >> 2) & 0x1f;
        String name = voiceName(gt >> 7, q.get("tn", ""));
        Object turns = Json.object(q.text()).get("d");
        String last = "";
        int count = 0;
        if (turns instanceof List) {
            for (Object t : (List<Object>) turns) {
                if (t instanceof Map && "user".equals(((Map<String, Object>) t).get("role"))) {
                    last = String.valueOf(((Map<String, Object>) t).get("content")).trim();
                    count++;
                }
            }
        }
        String topic = "";
        for (String w : last.split("[^\\p{L}\\p{N}']+")) {
            topic = w.length() > topic.length() ? w : topic;
        }
        String quote = last.length() > 60 ? last.substring(0, 57) + "..." : last;
        String text;
        if (mode >= 1 && mode <= MOODS.length) {
            text = String.format("(%s) %s", MOODS[mode - 1], quote.isEmpty()
                    ? name + " is here and in a " + MOODS[mode - 1] + " mood today."
                    : "\"" + quote + "\" - coming from you, that means a lot to " + name + ".");
        } else if (last.isEmpty()) {
            text = name + " is listening. Say anything!";
        } else if (last.endsWith("?")) {
            text = "Good question about " + topic + ". What do you think yourself?";
        } else {
            text = "You said \"" + quote + "\". Tell " + name + " more about " + (topic.isEmpty() ? "that" : topic)
                    + (count > 1 ? " (that's " + count + " things you told me)." : ".");
        }
        return Req.ok("d", text, "k", speak(q, text), "n", q.get("n", ""), "ts", State.now());
    }

    /** "d" spoken by voice "n": "k" the sound file. */
    static Object speech(Req q) {
        String text = q.get("d", "");
        if (text.isEmpty()) {
            return Req.r(1);
        }
        return Req.ok("k", speak(q, text), "n", q.get("n", ""));
    }

    /** 16-bit mono WAV: a 70 ms tone per character (up to 40), pitch from the character. */
    static byte[] wav(String text) {
        int per = RATE * 70 / 1000;
        int chars = Math.max(1, Math.min(40, text.length()));
        ByteBuffer b = ByteBuffer.allocate(44 + chars * per * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + chars * per * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(chars * per * 2);
        for (int c = 0; c < chars; c++) {
            char ch = text.isEmpty() ? ' ' : text.charAt(c);
            double f = Character.isWhitespace(ch) ? 0 : 180 + (ch % 40) * 20;
            for (int i = 0; i < per; i++) {
                double fade = Math.min(1, Math.min(i, per - i) / (RATE * 0.01));
                b.putShort((short) (Math.sin(2 * Math.PI * f * i / RATE) * 9000 * fade));
            }
        }
        return b.array();
    }

    /** A w x h GIF of diagonal stripes in two colours from seed. */
    static byte[] gif(int seed, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int a = seed * 0x9E3779B1 & 0xffffff | 0x303030;
        int c = ~a & 0xffffff;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, ((x + y) / 6) % 2 == 0 ? a : c);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "gif", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The GIFs whose tag matches query (all when it is empty), most shared first, from "pos". */
    static Object gifs(Req q, String query) {
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < GIF_TAGS.length; i++) {
            if (query.isEmpty() || GIF_TAGS[i].contains(query) || query.contains(GIF_TAGS[i])) {
                hits.add(i);
            }
        }
        hits.sort((x, y) -> q.st.gifShares.getOrDefault("g" + y, 0) - q.st.gifShares.getOrDefault("g" + x, 0));
        int pos = (int) Math.max(0, q.num("pos", 0));
        int limit = (int) Math.max(1, q.num("limit", 16));
        List<Object> results = new ArrayList<>();
        for (int i = pos; i < hits.size() && i < pos + limit; i++) {
            String id = "g" + hits.get(i);
            int seed = GIF_TAGS[hits.get(i)].hashCode();
            q.st.files.computeIfAbsent(id + ".gif", k -> gif(seed, 64, 48));
            q.st.files.computeIfAbsent(id + "_s.gif", k -> gif(seed, 32, 24));
            Map<String, Object> gif = Req.map("url", "https://media.gif.example/gif/" + id + ".gif", "dims", List.of(64, 48));
            Map<String, Object> tiny = Req.map("url", "https://media.gif.example/gif/" + id + "_s.gif", "dims", List.of(32, 24));
            results.add(Req.map("id", id, "title", GIF_TAGS[hits.get(i)], "tags", List.of(GIF_TAGS[hits.get(i)]),
                    "media", List.of(Req.map("gif", gif, "tinygif", tiny))));
        }
        return Req.ok("results", results, "next", pos + limit < hits.size() ? Integer.toString(pos + limit) : "");
    }
}
