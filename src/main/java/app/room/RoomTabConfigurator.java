package app.room;

import com.google.android.material.tabs.TabLayout;
import com.dorraro.voice.BaseChatRoomListActivity;

import io.agora.chatroom.R;

public final class RoomTabConfigurator implements com.google.android.material.tabs.g_2.b_2 {
    @Override
    public final void onConfigureTab(TabLayout.e_2 tab, int position) {
        int defaultTab = BaseChatRoomListActivity.defaultTab;
        // Only positions 0 and 1 get a title, hot and following; any other position is left
        // untouched.
        switch (position) {
            case 0:
                tab.o(R.string.ch_hot);
                break;
            case 1:
                tab.o(R.string.following);
                break;
        }
    }
}
