package com.velbetro.sayhi;

import androidx.lifecycle.ViewModelProvider;

import com.melrabex.chatroulette.request.Poll;

import java.util.ArrayList;
import java.util.List;

/**
 * A real process makes one Application; each Robolectric test makes another while statics stay.
 * The sticker tests undo one more static than AppTestBase does: the shared
 * AndroidViewModelFactory keeps the first Application it was given.
 */
final class PerTestApp extends live.aha.AppTestBase {
    private PerTestApp() {
    }

    static void reset() throws ReflectiveOperationException {
        java.lang.reflect.Field shared = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** The texts the peer's polls get, once one matches the regex (or the wait ends). */
    static List<String> peerGets(String account, String regex) throws Exception {
        List<String> got = new ArrayList<>();
        for (int tries = 0; tries < 3 && !waitUntil(() -> {
            try {
                asOther(account, "Peer", login -> got.addAll(Poll.texts(login)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got.stream().anyMatch(t -> t.matches(regex));
        }); tries++) {
            // a loaded machine may take longer
        }
        return got;
    }

    /** Opens the chat with a peer as the app does from a profile or a row. */
    static ChatActivity openChat(live.aha.ui.MainActivity main, String peerId) {
        app.util.ProfileNavigator.openChat(main, new app.effect.UserProfile(peerId, "", 1));
        android.content.Intent open = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }
}
