package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import chatroom.join.JoinRoomDialog;

import com.dorraro.voice.ChatRoomListAHAActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitinstall.SplitInstallHelper;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Voice rooms: the lobby opens from the app with its tabs; creating my room shows it in my header. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceLobbyTest.NoNativeLibraries.class)
public class VoiceLobbyTest extends AppTestBase {

    /** The JVM has no voice engine libraries to load; the engine itself is the stand-in in stubs/android. */
    @Implements(SplitInstallHelper.class)
    public static class NoNativeLibraries {
        @Implementation
        protected static void loadLibrary(android.content.Context context, String name) {
        }
    }

    @Test
    public void lobbyOpensAndCreatesMyRoom() throws Exception {
        MainActivity main = signIn();
        // The voice-room module counts as installed, as after the store has delivered it.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .splitNames = new String[] {"chatroom"};
        JoinRoomDialog.showJoinDialog(main, null);
        Intent[] started = {null};
        assertTrue(waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(ChatRoomListAHAActivity.class.getName(), started[0].getComponent().getClassName());
        ChatRoomListAHAActivity lobby = Robolectric.buildActivity(ChatRoomListAHAActivity.class, started[0]).setup().get();
        TabLayout tabs = lobby.findViewById(io.agora.chatroom.R.id.tab_layout);
        assertTrue(waitUntil(() -> tabs.getTabCount() >= 2));

        // My header, filled from my room profile: no room yet.
        View header = lobby.findViewById(io.agora.chatroom.R.id.room_me);
        assertTrue(waitUntil(() -> shows(header, "Room")));
        assertTrue(text(header), !shows(header, "Lv "));
        header.performClick();
        // The server creates my room; the lobby enters it and my header shows the room.
        Intent[] room = {null};
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> (room[0] = shadowOf(lobby).getNextStartedActivity()) != null));
        assertEquals("com.dorraro.voice.ChatRoomDynamicActivity", room[0].getComponent().getClassName());
        assertTrue(text(header), waitUntil(() -> shows(header, "Lv 1")));
    }
}
