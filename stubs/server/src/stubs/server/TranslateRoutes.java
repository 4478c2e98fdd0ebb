// Part of the replacement for the app's server (for tests and the start command): the outside translate service's plain stand-in.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * "translate_a/single" (tl = target language, q = text), answered in the public service's shape:
 * [[["translation","original"]],null,"source"]. The stand-in translates word by word over a few
 * words in en, fr, es and de; other words stay as they are.
 */
final class TranslateRoutes {
    private static final String[] LANGS = {"en", "fr", "es", "de"};
    private static final String[][] WORDS = {
        {"hello", "bonjour", "hola", "hallo"},
        {"friend", "ami", "amigo", "freund"},
        {"thanks", "merci", "gracias", "danke"},
        {"good", "bon", "bueno", "gut"},
        {"morning", "matin", "mañana", "morgen"},
        {"yes", "oui", "sí", "ja"},
        {"no", "non", "no", "nein"},
        {"cat", "chat", "gato", "katze"},
    };

    private TranslateRoutes() {
    }

    static void register(Server s) {
        s.routes.put("translate_a/single", TranslateRoutes::translate);
    }

    static Object translate(Req q) {
        String text = q.get("q", "");
        int to = List.of(LANGS).indexOf(q.get("tl", "en").toLowerCase(Locale.ROOT));
        if (text.isEmpty() || to < 0) {
            return null;
        }
        String source = "und";
        StringBuilder out = new StringBuilder();
        for (String token : text.split("(?<=[^\\p{L}])|(?=[^\\p{L}])")) {
            String word = token;
            for (String[] row : WORDS) {
                for (int l = 0; l < LANGS.length && word == token; l++) {
                    if (row[l].equalsIgnoreCase(token)) {
                        word = Character.isUpperCase(token.charAt(0))
                                ? Character.toUpperCase(row[to].charAt(0)) + row[to].substring(1) : row[to];
                        source = LANGS[l];
                    }
                }
            }
            out.append(word);
        }
        List<Object> segment = new ArrayList<>(List.of(out.toString(), text));
        List<Object> answer = new ArrayList<>();
        answer.add(List.of(segment));
        answer.add(null);
        answer.add(source);
        return answer;
    }
}
