// Stand-in for Agora RTC 3.x (io.agora.rtc:full-sdk): the real engine loads native libraries that can't be loaded under Robolectric on the JVM; this keeps the SDK's name for the user info that onUserInfoUpdated reports.
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;

    public UserInfo() {}

    public UserInfo(int uid, String userAccount) {
        this.uid = uid;
        this.userAccount = userAccount;
    }
}
