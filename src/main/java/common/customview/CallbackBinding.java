/*
 * Observer that holds a member-list dialog together with its tab layout, room controller, pager
 * adapter and string key. It passes each observed value, along with all five, to
 * MemberListDialog.refreshTabs, so every change is applied to the same tab setup.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;

import com.dorraro.voice.RoomController;

public final class CallbackBinding implements androidx.lifecycle.Observer {
    public final MemberListDialog.PagerAdapter adapter;
    public final MemberListDialog dialog;
    public final String key;
    public final RoomController voiceRoom;
    public final TabLayout tabLayout;

    public CallbackBinding(TabLayout tabLayout, RoomController roomManager, MemberListDialog.PagerAdapter pagerAdapter, MemberListDialog memberListDialog, String str) {
        this.dialog = memberListDialog;
        this.tabLayout = tabLayout;
        this.voiceRoom = roomManager;
        this.key = str;
        this.adapter = pagerAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        (this.dialog).refreshTabs(this.tabLayout, this.voiceRoom, this.key, this.adapter, obj);
    }
}
