/*
 * Handles a dialog button press without checking which dialog or button fired it. Every press
 * calls MemberListDialog.onAdminDialogConfirmed with the six values captured at construction.
 */
package common.customview;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.chatroom2.ChatUserInfo;

import com.dorraro.voice.RoomController;

/** Передаёт выбор в диалоге в MemberListDialog.toggleAdminRole вместе с захваченными данными. */
public final class MemberListDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Stored as Activity, although the constructor only accepts a FragmentActivity.
     */
    public final Activity activity;
    public final String roomId;
    public final ChatUserInfo userInfo;
    public final boolean flag;
    public final RoomController roomInfo;
    public final MemberListDialog.PagerAdapter pagerAdapter;

    /**
     * The constructor takes activity, roomInfo, userInfo, pagerAdapter, roomId and flag. The
     * handler receives them in a different order: activity, roomId, userInfo, flag, roomInfo,
     * pagerAdapter.
     */
    public MemberListDialogClickListener(FragmentActivity activity,
                                  RoomController roomInfo,
                                  ChatUserInfo userInfo,
                                  MemberListDialog.PagerAdapter pagerAdapter,
                                  String roomId, boolean flag) {
        this.activity = activity;
        this.roomId = roomId;
        this.userInfo = userInfo;
        this.flag = flag;
        this.roomInfo = roomInfo;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        MemberListDialog.onAdminDialogConfirmed(activity, roomId, userInfo, flag, roomInfo, pagerAdapter);
    }
}
