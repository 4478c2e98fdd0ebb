/*
 * Describes one entry of the pending member list by a type code, a name, an image URL, and for
 * type 2 a role and a count.
 */
package app.chatroom2;

public final class ChatRoomMember {
  public int count;

  private int type;
  private String avatarUrl;
  private String role;
  private String name;

  /**
   * Only this constructor lets the caller pick the type. The two-argument form always sets 0 and
   * the four-argument form always sets 2.
   */
  public ChatRoomMember(int type, String avatarUrl, String name) {
    this.avatarUrl = avatarUrl;
    this.type = type;
    this.name = name;
  }

  public final String getAvatarUrl() {
    return avatarUrl;
  }

  public final int getType() {
    return type;
  }

  public final String getRole() {
    return role;
  }

  public final String getName() {
    return name;
  }

  public ChatRoomMember(String name, String avatarUrl) {
    this.type = 0;
    this.avatarUrl = avatarUrl;
    this.name = name;
  }

  /**
   * The title becomes name and the background image URL becomes avatarUrl. This is the only
   * constructor that sets role and count.
   */
  public ChatRoomMember(int memberCount, String title, String role, String backgroundImageUrl) {
    this.type = 2;
    this.name = title;
    this.role = role;
    this.avatarUrl = backgroundImageUrl;
    this.count = memberCount;
  }
}
