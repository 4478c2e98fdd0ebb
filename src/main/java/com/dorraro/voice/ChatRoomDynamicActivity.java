package com.dorraro.voice;

import android.content.Context;
import android.os.Bundle;

import com.google.android.play.core.splitcompat.SplitCompat;
import room.AdLoader;
import room.SessionManager;

public class ChatRoomDynamicActivity extends BaseChatRoomActivity {


    @Override
    protected final void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
        // Runs as soon as the base context is attached, before onCreate.
        SplitCompat.installActivity(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The callback is set only once per process. It is set before super.onCreate so the base
        // activity already finds it.
        if (SessionManager.getHostCallback() == null) {
            SessionManager.setHostCallback(new AdLoader(this));
        }
        super.onCreate(savedInstanceState);
    }


}
