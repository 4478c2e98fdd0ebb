/*
 * Parses an account response from JSON: token, expiry, gold and level from the "d" object. An
 * optional room profile comes from "k". Any missing required key throws JSONException.
 */
package app.chatroom2;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserAccount {
  public final String token;
  public final long expireTime;
  public final long gold;
  public final UserProfileDetail keyDetail;
  public final int level;

  public UserAccount(JSONObject message) throws JSONException {
    // "h", "exp", "gold" and "lc" under "d" are required.
    JSONObject data = message.getJSONObject("d");
    token = data.getString("h");
    expireTime = data.getLong("exp");
    data.getLong("crystal");
    gold = data.getLong("gold");
    data.getLong("ut");
    level = data.getInt("lc");
    data.optInt("p", 0);
    // The profile is built only when "k" is present; otherwise keyDetail is null.
    if (message.has("k")) {
      keyDetail = new UserProfileDetail(message.getJSONObject("k"));
    } else {
      keyDetail = null;
    }
  }

  public static final class UserProfileDetail {
    public long userCount;
    public final String key;
    public String imageUrl;
    public long expireTime;
    public int passwordMode;
    public String name;
    public String summary;
    public final String category;

    public UserProfileDetail(JSONObject json) throws JSONException {
      // "k", "c", "lan", "n", "u" and "ls" are required. "img" defaults to an empty string, and
      // "pwd" and "exp" default to 0.
      key = json.getString("k");
      category = json.getString("c");
      json.getString("lan");
      imageUrl = json.optString("img", "");
      passwordMode = json.optInt("pwd", 0);
      expireTime = json.optLong("exp", 0);
      name = json.getString("n");
      userCount = json.getLong("u");
      json.getLong("ls");
      json.optString("tag");
      summary = json.optString("sm");
    }
  }

  /**
   * Builds an account from a token alone: level -1, no expiry or gold, and no profile.
   */
  public UserAccount(String token) {
    level = -1;
    this.token = token;
    expireTime = 0;
    gold = 0;
    keyDetail = null;
  }
}
