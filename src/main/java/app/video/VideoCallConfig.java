package app.video;

/** Video call settings read before a call is set up: the mode (0, the default, is the plain camera call). */
public final class VideoCallConfig {
    public static int mode = 0;

    private VideoCallConfig() {
    }
}
