package logging;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The Wear data layer's log lines and the encoding of its small payloads
 * (AHADataLayerListenerService): texts go as UTF-8, numbers as 4 bytes, big-endian.
 */
public final class Logger {
    /**
     * The version of the data-layer protocol this phone side speaks (its paths and JSON payloads),
     * the answer to a watch's "/check_version".
     */
    public static final int DATA_LAYER_VERSION = 1;

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** Null for null. */
    public static byte[] encodeString(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encodeInt(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static byte[] getVersionData() {
        return encodeInt(DATA_LAYER_VERSION);
    }
}
