/*
 * Tab setup strategy for TabLayoutMediator. For each tab and its position, it calls
 * MemberListDialog.updateTab with the RoomController and tag captured at construction, so the
 * dialog decides how every tab looks.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.dorraro.voice.RoomController;

public final class TabConfigListener implements TabLayoutMediator.TabConfigurationStrategy {
    public final MemberListDialog dialog;
    public final RoomController helper;
    public final String tag;

    public TabConfigListener(MemberListDialog memberListDialog, String str, RoomController roomManager) {
        this.dialog = memberListDialog;
        this.helper = roomManager;
        this.tag = str;
    }

    @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        String tag = this.tag;
        dialog.updateTab(helper, tag, tab, i);
    }
}
