package live.aha.nprovider;

import app.provider.ChatProvider2;

/**
 * Chat messages: one row per message, "title" is the hash of the conversation's user id, "note" the
 * body, "myself" its state, "created" its id/time and "tm" the server time text. Rows of one
 * conversation are also served at CONTENT_URI/title/HASH.
 */
public class ChatProvider extends TableProvider {
	public static String noteTable = "notes";

	public ChatProvider() {
		super(ChatProvider2.CONTENT_URI, "title", "_id ASC");
	}

	@Override
	final String table() {
		return noteTable;
	}
}
