package live.aha.nprovider;

import app.provider.UserProvider;

/**
 * Stored user profiles, keyed by the hash of the user id (_id); "hino" holds the id itself.
 */
public class BuddyProvider extends TableProvider {
	public static String buddyTable = "users";

	public BuddyProvider() {
		super(UserProvider.CONTENT_URI, null, "name ASC");
	}

	@Override
	final String table() {
		return buddyTable;
	}
}
