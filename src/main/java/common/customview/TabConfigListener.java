package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.g_2;

import com.dorraro.voice.RoomController;

public final class TabConfigListener implements g_2.b_2 {
    public final MemberListDialog dialog;
    public final RoomController helper;
    public final String tag;

    public TabConfigListener(MemberListDialog memberListDialog, String str, RoomController roomManager) {
        this.dialog = memberListDialog;
        this.helper = roomManager;
        this.tag = str;
    }

    /**
     * Runs once per tab position. Every tab gets the same dialog, room manager and tag captured at
     * construction.
     */
    @Override // com.google.android.material.tabs.g_2.b_2
    public final void onConfigureTab(TabLayout.e_2 tab, int i) {
        String tag = this.tag;
        MemberListDialog.updateTab(dialog, helper, tag, tab, i);
    }
}
