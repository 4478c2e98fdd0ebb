/*
 * Member-action callback that holds a member-list dialog with its tab layout, room controller,
 * pager adapter and string key. It forwards each action code and ChatUserInfo, along with those
 * five, to MemberListDialog.handleMemberAction. The fields are final, so every action is handled
 * against the same tab setup.
 */
package common.customview;

import app.chatroom2.ChatUserInfo;

import com.google.android.material.tabs.TabLayout;

import com.dorraro.voice.RoomController;

public final class MemberActionBinding implements MemberListDialog.OnMemberActionCallback {
    public final MemberListDialog.PagerAdapter adapter;
    public final MemberListDialog dialog;
    public final String key;
    public final RoomController voiceRoom;
    public final TabLayout tabLayout;

    public MemberActionBinding(TabLayout tabLayout, RoomController roomManager, MemberListDialog.PagerAdapter pagerAdapter, MemberListDialog memberListDialog, String str) {
        this.dialog = memberListDialog;
        this.key = str;
        this.voiceRoom = roomManager;
        this.tabLayout = tabLayout;
        this.adapter = pagerAdapter;
    }

    @Override
    public final void onAction(int i, ChatUserInfo chatUserInfo) {
        MemberListDialog.handleMemberAction(i, this.tabLayout, this.voiceRoom, chatUserInfo, this.adapter, this.dialog, this.key);
    }
}
