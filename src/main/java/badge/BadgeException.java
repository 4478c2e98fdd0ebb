package badge;

/**
 * The launcher badge could not be set (BadgeUpdater): no launcher activity, or no launcher on the
 * device takes badge counts.
 */
public class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }
}
