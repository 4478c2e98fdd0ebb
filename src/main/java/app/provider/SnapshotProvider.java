/*
 * Holds only the match history content URI; a private constructor prevents creating instances.
 */
package app.provider;

import android.net.Uri;

/**
 * Match history (live.aha.nprovider.MatchHistoryProvider).
 */
public final class SnapshotProvider {
  public static final Uri CONTENT_URI = Uri.parse("content://live.aha.nprovider.MatchHistoryPad/notes");

  private SnapshotProvider() {
  }
}
