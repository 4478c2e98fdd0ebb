// Part of the replacement for the app's server, for tests: puts points and crystals on an account (what purchases, offers and gifts would have earned).
package stubs.server;

/** Credits an account under the state lock, as the routes change it. */
public final class Seed {
    private Seed() {
    }

    /** Adds points and crystals (earned crystals too) to the account with the given id. */
    public static void credit(Server server, String userId, int points, int crystals) {
        synchronized (server.state) {
            State.Account a = server.state.user(userId);
            a.points += points;
            a.crystals += crystals;
            a.crystalsEarned += crystals;
        }
    }
}
