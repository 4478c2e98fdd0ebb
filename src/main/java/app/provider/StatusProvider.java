package app.provider;

import android.net.Uri;

/**
 * Recent chats: the last message state and time per user id (live.aha.nprovider.RecentProvider).
 */
public final class StatusProvider {
  public static final Uri CONTENT_URI = Uri.parse("content://live.aha.nprovider.RecentPad/notes");

  private StatusProvider() {
  }
}
