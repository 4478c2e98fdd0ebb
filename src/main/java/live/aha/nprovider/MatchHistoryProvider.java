package live.aha.nprovider;

import app.provider.SnapshotProvider;

/**
 * Past matches, one row per match, newest first.
 */
public class MatchHistoryProvider extends TableProvider {
	public static String matchTable = "match";

	public MatchHistoryProvider() {
		super(SnapshotProvider.CONTENT_URI, null, "created DESC");
	}

	@Override
	final String table() {
		return matchTable;
	}
}
