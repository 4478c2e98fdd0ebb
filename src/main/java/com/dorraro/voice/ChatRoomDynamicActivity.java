/*
 * Room screen for a dynamic feature module. attachBaseContext installs SplitCompat so the module's
 * code and resources can be reached, and onCreate sets a RoomNavigator as the host callback, if
 * none is set, before the base class runs.
 */
package com.dorraro.voice;

import android.content.Context;
import android.os.Bundle;

import com.google.android.play.core.splitcompat.SplitCompat;
import app.room.RoomNavigator;
import app.room.UserInfoCache;

public class ChatRoomDynamicActivity extends BaseChatRoomActivity {


    @Override
    protected final void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
        SplitCompat.installActivity(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        if (UserInfoCache.getHostCallback() == null) {
            UserInfoCache.setHostCallback(new RoomNavigator(this));
        }
        super.onCreate(savedInstanceState);
    }


}
