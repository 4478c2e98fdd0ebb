package live.aha.nprovider;

import android.net.Uri;

/**
 * Blocked users of the account (_id is the user id). Its table also marks that the account's
 * tables exist (TrackingInstant.switchAccount).
 */
public class BlockProvider extends TableProvider {
	public static String blockTable = "block";

	public BlockProvider() {
		super(Uri.parse("content://live.aha.nprovider.BlockPad/notes"), null, "created DESC");
	}

	@Override
	final String table() {
		return blockTable;
	}
}
