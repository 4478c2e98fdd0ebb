package app.provider;

import android.net.Uri;

/**
 * The chat list: one row per user id (live.aha.nprovider.PhonebookProvider).
 */
public final class ChatListProvider {
  public static final Uri CONTENT_URI = Uri.parse("content://live.aha.nprovider.PhonebookPad/notes");

  private ChatListProvider() {
  }
}
