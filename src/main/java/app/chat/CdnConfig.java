package app.chat;

import com.velbetro.sayhi.ChatDataHelper;

import java.util.concurrent.ExecutorService;

public final class CdnConfig {
    public static String cdnUrl = "https://cdn.example/";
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

    public static String baseUrl;
    public static String rootDir;


}
