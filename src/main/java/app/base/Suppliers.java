/*
 * Factories for Supplier wrappers. memoize returns a supplier that calls its delegate once, on the
 * first get, and then returns the stored result; ofInstance always yields a fixed value.
 * Serializable delegates go to MemoizingSupplier, which keeps its delegate; all others go to
 * NonSerializableMemoizingSupplier, which drops its delegate after the first call.
 */
package app.base;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public final class Suppliers {
    public static <T> Supplier<T> memoize(Supplier<T> supplier) {
        // Suppliers that already memoize are returned unchanged, so wrapping twice adds no layer.
        if (supplier instanceof NonSerializableMemoizingSupplier) {
            return supplier;
        }
        if (supplier instanceof MemoizingSupplier) {
            return supplier;
        }
        if (supplier instanceof Serializable) {
            return new MemoizingSupplier<T>(supplier);
        }
        NonSerializableMemoizingSupplier<T> memoizing = new NonSerializableMemoizingSupplier<T>();
        memoizing.delegate = supplier;
        return memoizing;
    }

    public static <T> Supplier<T> ofInstance(T instance) {
        return new SupplierOfInstance<T>(instance);
    }

    private static final class SupplierOfInstance<T> implements Supplier<T>, Serializable {
        final T instance;

        SupplierOfInstance(T instance) {
            this.instance = instance;
        }

        @Override
        public final boolean equals(Object object) {
            if (object instanceof SupplierOfInstance) {
                SupplierOfInstance<?> other = (SupplierOfInstance<?>) object;
                return Objects.equals(this.instance, other.instance);
            }
            return false;
        }

        @Override
        public final T get() {
            return this.instance;
        }

        @Override
        public final int hashCode() {
            // Hashing a one-element array handles a null instance, matching Objects.equals in
            // equals.
            return Arrays.hashCode(new Object[] {this.instance});
        }

        @Override
        public final String toString() {
            String text = String.valueOf(this.instance);
            StringBuilder builder = new StringBuilder(text.length() + 22);
            builder.append("Suppliers.ofInstance(");
            builder.append(text);
            builder.append(")");
            return builder.toString();
        }
    }

    static final class NonSerializableMemoizingSupplier<T> implements Supplier<T> {
        /**
         * initialized is volatile and written after value, so a thread that reads true also sees
         * the stored value without locking.
         */
        volatile boolean initialized;
        volatile Supplier<T> delegate;

        T value;

        @Override
        public final T get() {
            // Double-checked locking: the outer check skips the lock once set, and the inner one
            // stops two threads that both saw false from calling the delegate twice.
            if (!this.initialized) {
                synchronized (this) {
                    if (!this.initialized) {
                        Supplier<T> supplier = this.delegate;
                        // delegate becomes null only after initialization, so this throws only
                        // when no delegate was set before the first get.
                        Objects.requireNonNull(supplier);
                        T result = supplier.get();
                        this.value = result;
                        this.initialized = true;
                        // Dropping the delegate lets it be collected, and toString reads its null
                        // as the sign that a value exists.
                        this.delegate = null;
                        return result;
                    }
                }
            }
            return this.value;
        }

        @Override
        public final String toString() {
            Object obj = this.delegate;
            if (obj == null) {
                String text = String.valueOf(this.value);
                StringBuilder builder = new StringBuilder(text.length() + 25);
                builder.append("<supplier that returned ");
                builder.append(text);
                builder.append(">");
                obj = builder.toString();
            }
            String description = String.valueOf(obj);
            StringBuilder outer = new StringBuilder(description.length() + 19);
            outer.append("Suppliers.memoize(");
            outer.append(description);
            outer.append(")");
            return outer.toString();
        }
    }

    static final class MemoizingSupplier<T> implements Supplier<T>, Serializable {
        /**
         * Transient state means a deserialized copy starts uninitialized and calls its delegate
         * again on its first get.
         */
        transient volatile boolean initialized;
        final Supplier<T> delegate;

        transient T value;

        MemoizingSupplier(Supplier<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public final T get() {
            if (!this.initialized) {
                synchronized (this) {
                    if (!this.initialized) {
                        T result = this.delegate.get();
                        this.value = result;
                        this.initialized = true;
                        return result;
                    }
                }
            }
            return this.value;
        }

        @Override
        public final String toString() {
            Object obj;
            // Before the first get the delegate is described, and afterwards the value, e.g.
            // "Suppliers.memoize(<supplier that returned 5>)".
            if (this.initialized) {
                String text = String.valueOf(this.value);
                StringBuilder builder = new StringBuilder(text.length() + 25);
                builder.append("<supplier that returned ");
                builder.append(text);
                builder.append(">");
                obj = builder.toString();
            } else {
                obj = this.delegate;
            }
            String description = String.valueOf(obj);
            StringBuilder outer = new StringBuilder(description.length() + 19);
            outer.append("Suppliers.memoize(");
            outer.append(description);
            outer.append(")");
            return outer.toString();
        }
    }
}
