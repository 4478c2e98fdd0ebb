package columns;

/**
 * Columns of a recent-session row (app.provider.StatusProvider): the user id, the last message's
 * state and its time.
 */
public final class SessionProjection {
    public static final String[] PROJECTION = {"_id", "myself", "created"};

    private SessionProjection() {
    }
}
