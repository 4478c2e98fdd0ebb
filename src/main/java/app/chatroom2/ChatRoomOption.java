/*
 * Holds either a string value or a boolean flag. Each constructor sets one of them and leaves the
 * other null or false.
 */
package app.chatroom2;

public final class ChatRoomOption {
  private String stringValue;
  private boolean flag;

  public ChatRoomOption(String value) {
    stringValue = value;
  }

  public final String getStringValue() {
    return stringValue;
  }

  public final boolean isFlag() {
    return flag;
  }

  public ChatRoomOption(boolean isFlag) {
    flag = isFlag;
  }
}
