/*
 * Holds only the content URI of chat messages; the private constructor blocks creating instances.
 */
package app.provider;

import android.net.Uri;

/**
 * Chat messages (live.aha.nprovider.ChatProvider).
 */
public final class ChatProvider2 {
  public static final Uri CONTENT_URI = Uri.parse("content://live.aha.nprovider.ChatPad/notes");

  private ChatProvider2() {
  }
}
