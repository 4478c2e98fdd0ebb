/*
 * TabLayoutMediator strategy that labels tab 0 with the hot string and tab 1 with the following
 * string. Any other position gets no text.
 */
package app.room;

import com.google.android.material.tabs.TabLayout;
import com.dorraro.voice.BaseChatRoomListActivity;

import io.agora.chatroom.R;

public final class RoomTabConfigurator implements com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy {
    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        int defaultTab = BaseChatRoomListActivity.defaultTab;
        switch (position) {
            case 0:
                tab.setText(R.string.ch_hot);
                break;
            case 1:
                tab.setText(R.string.following);
                break;
        }
    }
}
