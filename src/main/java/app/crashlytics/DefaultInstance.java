/*
 * Keeps one eagerly created instance, returned by getInstance to all callers.
 */
package app.crashlytics;

public final class DefaultInstance {
    static final DefaultInstance INSTANCE = new DefaultInstance();

    public static DefaultInstance getInstance() {
        return INSTANCE;
    }
}
