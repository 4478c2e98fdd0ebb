package chat;

import app.chat.CdnConfig;

/**
 * Address of a user's uploaded image (for instance the own avatar, SessionManager.imageList): the
 * uploads are served by name from the same folder that ImageDownloader reads them from. The image
 * loader opens it as it is, so it goes through CdnConfig.route.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static String buildImageUrl(String key) {
        return CdnConfig.route(CdnConfig.spUrl + key);
    }
}
