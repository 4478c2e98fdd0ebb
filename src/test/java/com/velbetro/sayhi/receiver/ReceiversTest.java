/*
 * Covers four entry points driven from outside the app's screens: a new Firebase token passed to
 * the messaging service, a like push, the package-replaced broadcast, and pinning a chat shortcut
 * from the chat menu. Each test signs in first and checks the effect through app state: the
 * registration store, the notification shadow and the main screen header, the static session id,
 * or the ShortcutManager and the latest toast.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.RegistrationStore;

import com.google.firebase.messaging.RemoteMessage;
import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatActivity;

import live.aha.AppTestBase;
import live.aha.ui.AHAFirebaseMessagingService;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new push token, a like pushed, the app updated (re-login), a pinned chat shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends AppTestBase {

    @Test
    public void newTokenIsSentToTheServer() throws Exception {
        signIn();
        // Calls the token callback directly, as Firebase would on renewal.
        Robolectric.setupService(AHAFirebaseMessagingService.class).onNewToken("token-renewed");
        // Kept once the server took it.
        assertTrue(waitUntil(() -> "token-renewed".equals(RegistrationStore.getRegistrationId(app()))));
    }

    @Test
    public void pushedLikeNotifiesAndMarksTheHeader() throws Exception {
        MainActivity main = signIn();
        Bundle data = new Bundle();
        data.putString("e", "aha");
        // Kind "aha" with key "zan", sent from the user in "f".
        data.putString("k", "zan");
        data.putString("f", "20000043");
        data.putString("m", String.valueOf(System.currentTimeMillis()));
        Robolectric.setupService(AHAFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
        android.widget.ImageView unreadLikes = main.findViewById(R.id.iv_unread_likes);
        // The header's unread-likes icon must gain a drawable once the like arrives.
        assertTrue(waitUntil(() -> unreadLikes.getDrawable() != null));
    }

    @Test
    public void appUpdateLogsInAgain() throws Exception {
        signIn();
        String before = BaseRequest.sSessionId;
        // The process after an update has no session yet.
        BaseRequest.setSessionId(null);
        // ACTION_MY_PACKAGE_REPLACED goes only to the package that was replaced, here the app
        // itself.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        assertTrue(waitUntil(() -> BaseRequest.sSessionId != null));
        // before is the id signIn set and must not be null; the new id has to differ from it.
        assertTrue(!before.equals(BaseRequest.sSessionId));
    }

    @Test
    public void pinnedChatShortcutSaysSo() throws Exception {
        MainActivity main = signIn();
        // No block is passed; only Ora's id is needed.
        String ora = asOther("fb-ora", "Ora", null);
        app.util.ProfileNavigator.openChat(main, new app.effect.UserProfile(ora, "Ora", 1));
        // Builds the chat from the intent the main screen started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(chat).clickMenuItem(R.id.menu_chat_create_shotcut);
        android.content.pm.ShortcutManager sm = app().getSystemService(android.content.pm.ShortcutManager.class);
        assertTrue(waitUntil(() -> !sm.getPinnedShortcuts().isEmpty()));
        // The pinned shortcut's id must be the peer's user id.
        assertEquals(ora, sm.getPinnedShortcuts().get(0).getId());
        // The launcher calls back through the pending intent the app gave it.
        assertTrue(waitUntil(() -> app().getString(R.string.shortcut_created).equals(ShadowToast.getTextOfLatestToast())));
    }
}
