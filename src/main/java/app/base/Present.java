/*
 * Non-empty Optional case; its reference is non-null when built through Optional.of, which equals
 * and hashCode rely on.
 */
package app.base;

final class Present<T> extends Optional<T> {
    private final T reference;

    Present(T reference) {
        this.reference = reference;
    }

    @Override
    public final T get() {
        return this.reference;
    }

    @Override
    public final boolean isPresent() {
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two Present values are equal when their references are equal by equals.
        if (obj instanceof Present) {
            Present<?> other = (Present<?>) obj;
            return this.reference.equals(other.reference);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.reference.hashCode() + 1502476572;
    }

    @Override
    public final String toString() {
        String text = String.valueOf(this.reference);
        // A capacity of 13 fits "Optional.of(" (12 chars) plus ")".
        StringBuilder builder = new StringBuilder(text.length() + 13);
        builder.append("Optional.of(");
        builder.append(text);
        builder.append(")");
        return builder.toString();
    }
}
