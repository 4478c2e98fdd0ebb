/*
 * Builds one chat message record from a JSON object with short keys. Because every read is an opt
 * call, missing keys give fallbacks instead of exceptions.
 */
package app.chatroom2;

import org.json.JSONObject;

public final class ChatMessageInfo {
  public final long timestamp;
  public final String toUser;
  public final int points;
  public final int count;
  public final String fromUser;
  public final String description;

  public ChatMessageInfo(JSONObject json) {
    fromUser = json.optString("f");
    toUser = json.optString("t");
    json.optString("k");
    description = json.optString("d");
    // A missing "pts" gives -1 and a missing "n" gives 1. A missing string key gives the org.json
    // empty string.
    points = json.optInt("pts", -1);
    timestamp = json.optLong("ts");
    count = json.optInt("n", 1);
  }
}
