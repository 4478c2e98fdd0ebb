package app.chat;

import com.velbetro.sayhi.ChatDataHelper;

import java.util.concurrent.ExecutorService;

public final class CdnConfig {
    public static String cdnUrl = "https://cdn.example/";
    /** Base of the session-guarded calls (gift send "app.example/sg", stamps "sop", "gusn", "app.example/unlock_area"). */
    public static final String DOMAIN = "https://cdn.example/";
    public static String euServerUrl = "https://eu.server.example";
    public static String cloudfrontHostF = "cdn-f.example/";
    public static String cloudfrontHostG = "cdn-g.example/";
    public static String cloudfrontHostH = "cdn-h.example/";
    public static String cloudfrontHostI = "cdn-i.example/";
    public static String cloudfrontHostL = "cdn-l.example/";
    public static String cloudfrontHostM = "cdn-m.example/";
    public static String s3Url = "storage.example/";
    public static final ExecutorService executor = ChatDataHelper.executor;
    public static String spUrl = s3Url +"sp/";
    /** Image-loader hosts by key prefix (ImageDownloader): "a-u_" and "hi-icon_" avatars, "g-st_" stickers, "hi-plugin_" plugin art, "urpo_" pictures. */
    public static String iconUrl = "https://icon.example/";
    public static String stickerUrl = "https://sticker.example/";
    public static String pluginUrl = "https://plugin.example/";
    public static String urpoUrl = "https://urpo.example/";

    public static String baseUrl;
    public static String rootDir;

    /**
     * The one setting that points the app at another server: the system property "aha.server"
     * (for instance http://127.0.0.1:8080). When it is set, every URL the app opens keeps its
     * path and query and goes to that server instead (ws/wss become ws); otherwise URLs are
     * used as written.
     */
    public static String route(String url) {
        final String server = System.getProperty("aha.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        final int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        final int path = url.indexOf('/', scheme + 3);
        final String rest = path < 0 ? "/" : url.substring(path);
        final String base = url.startsWith("ws") ? "ws" + server.substring(server.indexOf("://")) : server;
        return base + rest;
    }
}
