/*
 * Room list screen for a dynamic feature module. Like ChatRoomDynamicActivity, it installs
 * SplitCompat in attachBaseContext and sets a RoomNavigator as the host callback before
 * super.onCreate when none exists yet. setupSession loads the Agora native libraries through
 * SplitInstallHelper.loadLibrary, which can find libraries shipped inside a split. The three core
 * libraries are required, and the extensions are optional.
 */
package com.dorraro.voice;

import android.content.Context;
import android.os.Bundle;

import io.agora.rtc.internal.Logging;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import app.room.RoomNavigator;
import app.room.UserInfoCache;

public class ChatRoomListAHAActivity extends BaseChatRoomListActivity {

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

    @Override
    protected final void setupSession(Context appContext) {
        // These three calls have no guard, so a missing core library throws out of setupSession
        // before any extension is tried.
        SplitInstallHelper.loadLibrary(appContext, "agora-core");
        SplitInstallHelper.loadLibrary(appContext, "agora-soundtouch");
        SplitInstallHelper.loadLibrary(appContext, "agora-rtc-sdk");
        // Each extension is wrapped on its own and catches Throwable, which includes
        // UnsatisfiedLinkError, so one missing extension neither stops the others nor fails the
        // session.
        try {
            SplitInstallHelper.loadLibrary(appContext, "agora_mpg123");
            Logging.i("RtcEngine", "agora mpg123 module loaded.");
        } catch (Throwable e) {
            //ignored.
        }
        try {
            SplitInstallHelper.loadLibrary(appContext, "agora_ai_denoise_extension");
            Logging.i("RtcEngine", "AgoraAI Denoise module loaded.");
        } catch (Throwable e) {
            //ignored.
        }
        try {
            SplitInstallHelper.loadLibrary(appContext, "agora_fdkaac");
            Logging.i("RtcEngine", "AgoraFdkaac module loaded.");
        } catch (Throwable e) {
            //ignored.
        }
        try {
            SplitInstallHelper.loadLibrary(appContext, "agora_jnd_extension");
            Logging.i("RtcEngine", "libagora_jnd_extension module loaded.");
        } catch (Throwable e) {
            //ignored.
        }
        try {
            SplitInstallHelper.loadLibrary(appContext, "agora_dav1d_extension");
            Logging.i("RtcEngine", "AgoraDav1d module loaded.");
        } catch (Throwable e) {
            //ignored.
        }
        try {
            SplitInstallHelper.loadLibrary(appContext, "agora_video_process_extension");
            Logging.i("RtcEngine", "AgoraVideoProcess module loaded.");
        } catch (Throwable e) {
            // Only this extension logs its failure; the other extension failures are dropped
            // silently.
            Logging.e("RtcEngine", "AgoraVideoProcess module load failed.");
        }

    }


}
