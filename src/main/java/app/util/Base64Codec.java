package app.util;

import android.util.Base64;

/**
 * Base64 for request parameters and the wrapped keys: encoded without line breaks, decoded with
 * or without them.
 */
public final class Base64Codec {
    private Base64Codec() {}

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] encode(int length, byte[] data) {
        return Base64.encode(data, 0, length, Base64.NO_WRAP);
    }

    public static byte[] decode(int length, byte[] data) {
        return Base64.decode(data, 0, length, Base64.DEFAULT);
    }
}
