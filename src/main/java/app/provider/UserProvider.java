/*
 * Holds only the content URI of stored profiles; the private constructor prevents instantiation.
 */
package app.provider;

import android.net.Uri;

/**
 * Stored user profiles (live.aha.nprovider.BuddyProvider).
 */
public final class UserProvider {
  public static final Uri CONTENT_URI = Uri.parse("content://live.aha.nprovider.BuddyPad/notes");

  private UserProvider() {
  }
}
