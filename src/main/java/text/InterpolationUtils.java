package text;

import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.HttpRequest;

/**
 * Small shared helpers: request parameter strings (started with a StringBuilder, sealed into the
 * encrypted "ed" parameter with the session key), preference keys, and a linear interpolation.
 */
public final class InterpolationUtils {
    private InterpolationUtils() {}

    public static StringBuilder createBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    /** Encrypts the collected pairs and adds them to the request as key (always "ed"). */
    public static void addParams(StringBuilder params, HttpRequest request, String key) {
        request.addParam(key, EncryptedRequest.encryptParams(params.toString()));
    }

    public static void appendSignature(StringBuilder params, HttpRequest request, String key) {
        addParams(params, request, key);
    }

    public static void putParam(StringBuilder params, HttpRequest request, String key) {
        addParams(params, request, key);
    }

    public static void putParams(StringBuilder params, HttpRequest request, String key) {
        addParams(params, request, key);
    }

    public static String buildKey(String prefix, String id) {
        return prefix + id;
    }

    /** The value at fraction t between from and to; the last argument is where t = 0 starts. */
    public static float interpolate(float to, float from, float t, float start) {
        return start + (to - from) * t;
    }
}
