/*
 * Opens the main screen in the states that links, notifications, broadcasts and a first sign-in
 * leave behind, then checks what it starts or shows. open signs in and builds the main activity
 * with a given intent. started takes intents from the started-activity queue until one for the
 * wanted class appears. Broadcasts are checked through the latest toast and the unread-likes icon.
 * The notification prompt is checked through its fragment tag and a per-user preference, and the
 * referral through its preference key being removed.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.chat.UserPrefs;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Links and intents into the main screen, the broadcasts it listens for, the notification prompt, the referral report. */
@RunWith(RobolectricTestRunner.class)
public class MainIntentsTest extends AppTestBase {

    /** Signs in, then opens the main screen with the given intent as a link or notification would. */
    private static MainActivity open(Intent intent) throws Exception {
        signIn();
        // setClass keeps the intent's action, data, categories and extras but points it at
        // MainActivity, so the screen receives what a link or notification would hand it.
        return Robolectric.buildActivity(MainActivity.class, intent.setClass(app(), MainActivity.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> type) throws Exception {
        Intent[] hit = {null};
        // Each poll removes one intent from the queue, so intents for other classes started before
        // the wanted one are dropped, and the one returned is no longer queued.
        assertTrue(waitUntil(() -> (hit[0] = shadowOf(from).getNextStartedActivity()) != null
                && hit[0].getComponent() != null && type.getName().equals(hit[0].getComponent().getClassName())));
        return hit[0];
    }

    @Test
    public void profileLinkOpensTheProfile() throws Exception {
        String ivy = asOther("fb-ivy", "Ivy", null);
        MainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/f?i=" + ivy)));
        assertEquals(ivy, started(main, ProfileOthersNewActivity.class).getStringExtra("live.aha.dt"));
    }

    @Test
    public void roomLinkOpensTheRoom() throws Exception {
        // The voice-room module counts as installed, as after the store has delivered it.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .splitNames = new String[] {"chatroom"};
        MainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.site.example/c/R42")));
        Intent room = shadowOf(main).getNextStartedActivity();
        assertNotNull(room);
        assertEquals("com.dorraro.voice.ChatRoomListAHAActivity", room.getComponent().getClassName());
        // The R42 at the end of the link's path must arrive unchanged in the dt5 extra of the
        // started room screen.
        assertEquals("R42", room.getStringExtra("live.aha.dt5"));
    }

    @Test
    public void chatActionOpensTheChat() throws Exception {
        String jan = asOther("fb-jan", "Jan", null);
        // The category joins the account id, the name, a 1 and the current time with the _%_
        // separator; the chat that opens must carry the id from the first field.
        Intent aim = new Intent("aha.aim").addCategory(jan + "_%_Jan_%_1_%_" + System.currentTimeMillis());
        MainActivity main = open(aim);
        assertEquals(jan, started(main, ChatActivity.class).getStringExtra("live.aha.dt"));
    }

    @Test
    public void broadcastsReachTheMainScreen() throws Exception {
        MainActivity main = signIn();
        app().sendBroadcast(new Intent("aha.asdnm").putExtra("live.aha.dt", "notice from the server"));
        assertTrue(waitUntil(() -> "notice from the server".equals(ShadowToast.getTextOfLatestToast())));
        // An integer extra on this broadcast must lead to the too-fast error toast; the toast is
        // compared with the string resource, not with a literal.
        app().sendBroadcast(new Intent("live.aha.emsg").putExtra("live.aha.dt", 192));
        assertTrue(waitUntil(() -> main.getString(R.string.error_action_too_fast).equals(ShadowToast.getTextOfLatestToast())));
        ImageView unreadLikes = main.findViewById(R.id.iv_unread_likes);
        app().sendBroadcast(new Intent("aha.nlks"));
        assertTrue(waitUntil(() -> unreadLikes.getDrawable() != null));
    }

    @Test
    public void notificationPromptAsksForThePermissionOnce() throws Exception {
        MainActivity main = signIn();
        DialogFragment[] prompt = {null};
        assertTrue(waitUntil(() -> (prompt[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("hint_notify_dlg")) != null && prompt[0].getView() != null));
        // button1 is the dialog's positive button. Clicking it must request the notification
        // permission and also store false under notify_perm plus the user's number.
        prompt[0].getView().findViewById(android.R.id.button1).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        SharedPreferences rxs = main.getSharedPreferences("rxs", Context.MODE_PRIVATE);
        assertFalse(rxs.getBoolean("notify_perm" + UserPrefs.getHiNo(main), true));
        // The second main screen is built without signing in again. Idling the main looper lets
        // any posted prompt be added before the tag lookup, so a null here means the prompt was
        // not shown.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("hint_notify_dlg"));
    }

    @Test
    public void referrerIsReportedAfterTheFirstSignIn() throws Exception {
        // With the session logged out and its id cleared, the main screen starts the first sign-in
        // screen, whose intent is the next one taken from the queue.
        SessionManager.getInstance(app()).logout();
        BaseRequest.setSessionId(null);
        String kim = asOther("fb-kim", "Kim", null);
        SharedPreferences rxs = app().getSharedPreferences("rxs", Context.MODE_PRIVATE);
        // What the install referrer left (ReferrerSaver).
        rxs.edit().putString("referer", kim).apply();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(first).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(FirstTimeLoginActivity.class, signIn).setup().get();
        screen.findViewById(R.id.bt_login_facebook).performClick();
        assertTrue(waitUntil(screen::isFinishing));
        // receiveResult hands the sign-in screen's result code and intent back to the first main
        // screen, as the system would on return. Only after this does the referrer key have to
        // disappear.
        shadowOf(first).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The server took the report: the app forgets the referrer.
        assertTrue(waitUntil(() -> !rxs.contains("referer")));
    }
}
