/*
 * Update callback that routes every result to the static MemberListDialog.onSetAdminResult,
 * placing the six captured values before the result.
 */
package common.customview;

import android.app.Activity;

import app.chatroom2.ChatUserInfo;

import com.dorraro.voice.RoomController;

import call.UpdateCallback;

/** Передаёт результат обновления в MemberListDialog.onMuteResult вместе с захваченными данными. */
public final class MemberListUpdateListener implements UpdateCallback {

    public final RoomController roomInfo;
    public final String roomId;
    public final ChatUserInfo userInfo;
    public final boolean flag;
    public final Activity activity;
    public final MemberListDialog.PagerAdapter pagerAdapter;

    /**
     * The constructor takes activity first and roomId and flag last. The handler's order is
     * different: it starts with roomInfo and roomId and puts activity fifth.
     */
    public MemberListUpdateListener(Activity activity,
                             RoomController roomInfo,
                             ChatUserInfo userInfo,
                             MemberListDialog.PagerAdapter pagerAdapter,
                             String roomId, boolean flag) {
        this.roomInfo = roomInfo;
        this.roomId = roomId;
        this.userInfo = userInfo;
        this.flag = flag;
        this.activity = activity;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onUpdate(int resultCode, Object data) {
        // The result code and data are appended after the captured values.
        MemberListDialog.onSetAdminResult(roomInfo, roomId, userInfo, flag, activity, pagerAdapter, resultCode, data);
    }
}
