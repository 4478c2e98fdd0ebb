/*
 * Background task for a picture message: it downloads the small version of an image, named by the
 * id plus "_s", from CdnConfig.spUrl into CdnConfig.rootDir and then tells the handler's sink to
 * show a picture notice for that id. Any failure, including a rejected name, is printed and no
 * notice is sent.
 */
package app.chat;

import app.effect.UserProfile;

import com.melrabex.chatroulette.request.ImageDownloader;

public final class SaveSessionTask implements Runnable {
    public final PushMessageHandler handler;
    public final String sessionId;
    public final UserProfile session;
    public final long timestamp;

    public SaveSessionTask(PushMessageHandler handler, String sessionId, UserProfile session, long timestamp) {
        this.handler = handler;
        this.sessionId = sessionId;
        this.session = session;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        String id = this.sessionId;
        UserProfile profile = this.session;
        long ts = this.timestamp;
        PushMessageHandler h = this.handler;

        try {
            String smallImageName = id + "_s";
            // For id "abc" the name is "abc_s" and the URL is spUrl followed by "abc_s"; names
            // with a slash, backslash or NUL are refused before any download.
            if (!isPlainFileName(smallImageName)) {
                throw new IllegalArgumentException("invalid image name: " + smallImageName);
            }
            String smallImageUrl = CdnConfig.spUrl + smallImageName;
            ImageDownloader.saveUrlToFile(CdnConfig.rootDir, smallImageName, smallImageUrl);
            h.chatSink.sendPicNotice(ts, profile, id);
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0 && !name.equals(".") && !name.equals("..");
    }
}
