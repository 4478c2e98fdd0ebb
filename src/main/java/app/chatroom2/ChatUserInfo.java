/*
 * Holds one chat user: id, display name, avatar URL, numeric level and a mutable state.
 * ChatRoomDetail also fills two public fields, extra and joinTime. Users are compared by id only.
 */
package app.chatroom2;

import android.text.TextUtils;

public final class ChatUserInfo {

  private int state;
  private int level;
  private String avatarUrl;
  private String name;
  private String userId;
  public String extra;
  public long joinTime;

  /**
   * Only the id is set here. Level is -1, name and avatar are null, and state is 0, which isActive
   * reads as inactive.
   */
  public ChatUserInfo(String username) {
    level = -1;
    extra = null;
    joinTime = 0;
    userId = username;
  }

  public final String getAvatarUrl() {
    return avatarUrl;
  }

  public final int getLevel() {
    return level;
  }

  public final String getName() {
    return name;
  }

  public final String getUserId() {
    return userId;
  }

  public final int getState() {
    return state;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof ChatUserInfo) {
      // TextUtils.equals treats two null ids as equal. An argument of another type falls back to
      // Object identity.
      return TextUtils.equals(userId, ((ChatUserInfo) obj).userId);
    }
    return super.equals(obj);
  }

  public final boolean isActive() {
    // Any nonzero state counts as active.
    return state != 0;
  }

  public final void setState(int state) {
    this.state = state;
  }

  public ChatUserInfo(int level, String userId, String displayName, String avatarUrl) {
    this(userId);
    this.name = displayName;
    this.avatarUrl = avatarUrl;
    this.level = level;
  }
}
