/*
 * Abstract holder of an optional value: of wraps a value in Present and rejects null, and absent
 * returns one shared instance cast to any T.
 */
package app.base;

import java.io.Serializable;
import java.util.Objects;

public abstract class Optional<T> implements Serializable {
    public static <T> Optional<T> absent() {
        return (Optional<T>) Absent.INSTANCE;
    }

    public static <T> Optional<T> of(T reference) {
        return new Present<T>(Objects.requireNonNull(reference));
    }

    Optional() {
    }

    public abstract T get();

    public abstract boolean isPresent();
}
