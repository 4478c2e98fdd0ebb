/*
 * Update callback that keeps a member-list dialog together with the user, room, tab strip, title
 * and pager it needs. On each result it calls the dialog's onRemoveFollowerResult.
 */
package common.customview;

import app.chatroom2.ChatUserInfo;

import com.google.android.material.tabs.TabLayout;

import com.dorraro.voice.RoomController;

import call.UpdateCallback;

/** Передаёт результат обновления в MemberListDialog.onRemoveFollowerResult вместе с диалогом, вкладками и пейджером. */
public final class MemberListTabUpdateListener implements UpdateCallback {

    public final MemberListDialog dialog;
    public final ChatUserInfo userInfo;
    public final RoomController roomInfo;
    public final TabLayout tabLayout;
    public final String title;
    public final MemberListDialog.PagerAdapter pagerAdapter;

    /**
     * The fields are final, so every result delivered to this instance acts on the same user, tab
     * layout and pager adapter.
     */
    public MemberListTabUpdateListener(MemberListDialog dialog,
                                ChatUserInfo userInfo,
                                RoomController roomInfo,
                                TabLayout tabLayout,
                                String title,
                                MemberListDialog.PagerAdapter pagerAdapter) {
        this.dialog = dialog;
        this.userInfo = userInfo;
        this.roomInfo = roomInfo;
        this.tabLayout = tabLayout;
        this.title = title;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onUpdate(int code, Object payload) {
        // The result code and payload go last, after the five captured arguments in field order.
        dialog.onRemoveFollowerResult(userInfo, roomInfo, tabLayout, title, pagerAdapter, code,
                payload);
    }
}
