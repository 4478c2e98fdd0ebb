/*
 * A named option whose identity is its key alone. It holds a default value and an Updater that
 * writes the key bytes and a value into a MessageDigest. Options uses it as a map key and calls
 * update when building a digest.
 */
package common.imageoption;

import android.text.TextUtils;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class Option<T> {
    // Leaves the digest unchanged.
    private static final Updater<Object> NO_OP_UPDATER =
            new Updater<Object>() {
                @Override
                public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
                }
            };
    private final String key;
    private final T value;
    private final Updater<T> updater;
    /**
     * Filled on the first update and then reused. Volatile makes the array visible across threads,
     * and a race only computes equal bytes twice.
     */
    private volatile byte[] keyBytes;

    private Option(String key, T value, Updater<T> updater) {
        // TextUtils.isEmpty is also true for null, so both null and empty keys are rejected.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.key = key;
        this.value = value;
        this.updater = updater;
    }

    public static Option withNumber(String key, Number value, Updater updater) {
        return new Option<>(key, value, updater);
    }

    public static Option of(Object value, String key) {
        return new Option<>(key, value, NO_OP_UPDATER);
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> empty(String key) {
        return new Option<>(key, null, (Updater<T>) NO_OP_UPDATER);
    }

    public T getValue() {
        return value;
    }

    /**
     * Digests the value passed in, not the stored default.
     */
    public void update(T value, MessageDigest messageDigest) {
        Updater<T> localUpdater = updater;
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        localUpdater.update(keyBytes, value, messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            // Only keys are compared: options that share a key but differ in default or updater
            // are equal and share one Options entry.
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    public interface Updater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
